/*
 * Shows an in-app payment page: a full-size column puts a white app bar with a close button above
 * a WebView that takes all remaining height. The WebView is built once, loads paymentUrl, and
 * checks the URL of every page that finishes loading. Both ways out go through showWebView(false):
 * the close button alone, or a success URL, which also calls onReload so the caller can refresh
 * the invoice.
 */
package com.obsalor.sa4s.ui.screens

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Shows paymentUrl in a WebView under an app bar. Hiding happens only by calling showWebView(false),
 * so the caller must act on it to remove this screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvoiceDetailPaymentContent(
    token: String,
    invoiceId: Int,
    lang: String,
    showWebView: (Boolean) -> Unit,
    onReload: () -> Unit,
    paymentUrl: String
) {
    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = {
                Text(
                    text = if (lang == "ar") "\u0627\u0644\u062f\u0641\u0639 \u0627\u0644\u0622\u0645\u0646" else "Secure Payment",
                    style = MaterialTheme.typography.titleMedium
                )
            },
            navigationIcon = {
                IconButton(onClick = { showWebView(false) }) {
                    Icon(Icons.Default.Close, contentDescription = "Close")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.White,
                navigationIconContentColor = Color.Black,
                titleContentColor = Color.Black
            )
        )
        // The URL is loaded only inside factory and there is no update block, so a new paymentUrl
        // on recomposition does not reload the existing WebView.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // MATCH_PARENT makes the WebView fill the area given by the weight modifier.
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Script execution and Web Storage are turned on for the loaded pages.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // With both flags set, the page is laid out at its viewport width and then
                    // scaled to fit the screen width.
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                    // All zoom, by gesture or by controls, is turned off, so the fit-to-width
                    // scale stays fixed.
                    settings.builtInZoomControls = false
                    settings.displayZoomControls = false
                    settings.setSupportZoom(false)

                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // Close the payment page and reload the invoice once the gateway reports success
                            url?.let {
                                // Plain case-sensitive substring tests on the whole URL, so a URL
                                // ending in "?status=completed" matches, but "SUCCESS" does not.
                                if (it.contains("success") || it.contains("completed") || it.contains("payment_success")) {
                                    // The payment screen is hidden first, and then onReload asks
                                    // the caller to refresh.
                                    showWebView(false)
                                    onReload()
                                }
                            }
                        }
                    }
                    loadUrl(paymentUrl)
                }
            },
            modifier = Modifier.weight(1f).fillMaxWidth()
        )
    }
}
