/*
 * Builds a WebView that shows a remote PDF through the Google Docs embedded viewer and writes its
 * load progress into a shared Boolean state. The factory reads the PDF URL once, when the view is
 * created, so later changes to that state do not reload this view. The client it installs sets the
 * loading flag true when a page starts and false when it finishes.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import java.net.URLEncoder

internal class PdfWebViewFactory(
    private val isPdfLoading: MutableState<Boolean>,
    private val pdfUrl: MutableState<String>,
) {
    @Suppress("SetJavaScriptEnabled")
    operator fun invoke(ctx: Context): WebView =
        WebView(ctx).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = pdfWebViewLoadingClient(isPdfLoading)
            // Encoding keeps characters such as & and = in the PDF URL from being parsed as
            // parameters of the viewer URL, so a=1&b=2 becomes a%3D1%26b%3D2.
            val encoded = URLEncoder.encode(readPdfUrl(pdfUrl), "UTF-8")
            loadUrl("https://docs.google.com/gview?embedded=true&url=$encoded")
        }
}

internal fun pdfWebViewLoadingClient(
    isPdfLoading: MutableState<Boolean>,
): WebViewClient =
    object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            writePdfLoading(isPdfLoading, true)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            writePdfLoading(isPdfLoading, false)
        }
    }

private fun readPdfUrl(state: MutableState<String>): String = state.value

private fun writePdfLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
