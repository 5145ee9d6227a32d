/*
 * Shows one invoice's details and lets the user pay it or view and download its PDF. The
 * `invoice`, `isLoading` and `error` states drive the main body. `fetchInvoiceDetails` fills them
 * through an API callback, first when the screen appears and again after a retry or a payment
 * flow. Three overlays are switched by boolean states: the payment method dialog, a full-screen
 * web payment dialog that reads `paymentUrl`, and a full-screen PDF viewer. PDF downloads go to
 * the top-level `downloadInvoicePdf`, which queues the file in the platform `DownloadManager`.
 */
package com.obsalor.sa4s.ui.screens

import com.obsalor.sa4s.BuildConfig
import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.obsalor.sa4s.data.api.InvoiceDetail
import com.obsalor.sa4s.data.api.InvoiceDetailsApi
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * `token` and `invoiceId` are passed to every API call and helper below. A `lang` of "ar" selects
 * the Arabic strings, and any other value selects English.
 */
@Composable
fun InvoiceDetailScreen(
    token: String,
    invoiceId: Int,
    onBack: () -> Unit,
    lang: String
) {
    val context = LocalContext.current
    // Stays null until the first successful fetch. A later failed fetch does not clear it.
    var invoice by remember { mutableStateOf<InvoiceDetail?>(null) }
    // Starts true so the spinner shows before the first fetch returns, instead of an empty body.
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var showPaymentDialog by remember { mutableStateOf(false) }
    var isPaying by remember { mutableStateOf(false) }
    var showWebView by remember { mutableStateOf(false) }
    // Empty until the web payment flow supplies a URL through its setter. The web payment dialog
    // reads it when opened.
    var paymentUrl by remember { mutableStateOf("") }

    // Clears `error` before each request so a retry hides the old message. The callback sets
    // either `error` (when a message comes back) or `invoice`, and ends loading in both cases.
    fun fetchInvoiceDetails() {
        isLoading = true
        error = null
        InvoiceDetailsApi.getInvoiceDetails(token, invoiceId) { details, message ->
            if (message != null) {
                error = message
            } else {
                invoice = details
            }
            isLoading = false
        }
    }

    // Queues the invoice PDF in the system download manager, saved to Downloads
    fun downloadInvoicePdf(invoiceCode: String) = downloadInvoicePdf(token, invoiceId, lang, context, invoiceCode)

// The result is ignored, so a denied request only affects whether the download notifications
// appear.
val permissionLauncher = rememberLauncherForActivityResult(
    contract = ActivityResultContracts.RequestPermission(),
    onResult = { }
)
    // Keyed on `invoiceId`, so it runs on first composition and again whenever the screen is given
    // a different invoice.
    LaunchedEffect(invoiceId) {
        // Request Android 13 Notification Permission
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
        fetchInvoiceDetails()
    }
    
    // Uses the device locale and is handed to `invoiceDetailItems` for formatting dates.
    val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
// The PDF states are passed as whole `MutableState` objects, not values, so `invoiceActions` and
// `pdfViewerContent` can write to them.
val showpdfviewer = remember { mutableStateOf(false) } // لإظهار العارض
val pdfurl = remember { mutableStateOf("") }           // لحفظ رابط الملف
val isloadingpdf = remember { mutableStateOf(false) }  // حالة تحميل الملف

Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    topBarTitle(lang)
                },
                navigationIcon = {
                    topBarNavigation(onNavigateBack = onBack)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        },
        bottomBar = {
    if (invoice != null && !isLoading) {
        // The bottom bar only appears once an invoice is held and no fetch is running, so it also
        // hides during a refetch.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            shadowElevation = 8.dp
        ) {
            // Receives the opener for the payment dialog, the `isPaying` flag, and the PDF URL and
            // viewer states.
            invoiceActions(
                token, invoiceId, invoice, { showPaymentDialog = true }, lang, isPaying,
                pdfurl, showpdfviewer
            )
        }
    }
}
 
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(Color(0xFFF5F5F5))
        ) {
            // Order matters here. Loading wins first, then an error wins over a previously loaded
            // invoice. If none of the three conditions holds, the body stays empty.
            when {
                isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                error != null -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                imageVector = Icons.Default.Error,
                                contentDescription = null,
                                modifier = Modifier.size(64.dp),
                                tint = Color.Red
                            )
                            
                            Spacer(modifier = Modifier.height(16.dp))
                            
                        Text(text = "❌ $error", color = Color.Red)
                            // Retry reruns the same fetch, which puts the screen back into the
                            // loading branch.
                            Button(
                                onClick = {
                                    fetchInvoiceDetails()
                                }
                            ) {
                                errorButtonContent(lang)
                            }
                        }
                    }
                }
                invoice != null -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        invoiceDetailItems(invoice, lang, sdf)
                    }
                }
            }
        }
    }

    // As an example, a code of "REC-104" gives true, while "INV-7" gives false and keeps the
    // balance option.
    if (showPaymentDialog) {
        // A null invoice or code counts as not a recharge. Codes starting with "SA4S-RE" or "REC-"
        // (as in the invoice list) get the explanatory note in place of the first card option.
        val isRechargeInvoice = invoice?.code?.let { it.startsWith("SA4S-RE") || it.startsWith("REC-") } ?: false
        
        // `confirmButton` is empty, so the only button is dismiss. The two cards are the actual
        // choices.
        AlertDialog(
            onDismissRequest = { showPaymentDialog = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showPaymentDialog = false }) {
                    dismissButtonContent(lang)
                }
            },
            title = { 
                Text(if (lang == "ar") "اختيار وسيلة الدفع" else "Select Payment Method") 
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (!isRechargeInvoice) {
                        // The balance option is offered only for invoices that are not recharges.
                        Card(
                            onClick = {
                                payFromBalance(token, invoiceId, { showPaymentDialog = it }, { isPaying = it },
                                    context) { fetchInvoiceDetails() }
                            },
                            colors = CardDefaults.cardColors(containerColor = Color(0xFFE3F2FD))
                        ) {
                            balancePaymentContent(lang)
                        }
                    } else {
                        val alertText = if (lang == "ar") "فواتير شحن الرصيد يتم سدادها عبر البطاقة فقط" else "Recharge invoices are payable via card only"
                        Text(
                            alertText, 
                            modifier = Modifier.padding(horizontal = 8.dp), 
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                    }
                    
                    // The web payment card is shown for every invoice, recharge or not.
                    Card(
                        onClick = {
                            startWebPayment(token, invoiceId, { showPaymentDialog = it }, { isPaying = it },
                                context, { paymentUrl = it }) { show -> showWebView = show }
                        },
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9))
                    ) {
                        webPaymentContent(lang)
                    }
                }
            }
        )
    }

     if (showWebView) {
        // Back press closes the dialog but a tap outside does not. Turning off the platform
        // default width lets the surface fill the screen.
        Dialog(
            onDismissRequest = { showWebView = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                // `webViewContent` can hide its own dialog and trigger a refetch of the invoice.
                webViewContent(token, invoiceId, lang, { show -> showWebView = show },
                    { fetchInvoiceDetails() },
                    paymentUrl)
            }
        }
    }
if (showpdfviewer.value) {
    Dialog(
        onDismissRequest = { showpdfviewer.value = false },
        properties = DialogProperties(
            usePlatformDefaultWidth = false // ضروري ليملأ الشاشة بالكامل
        )
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            // The download lambda forwards the invoice code to the local wrapper, which adds the
            // screen's `token`, `invoiceId`, `lang` and `context`.
            pdfViewerContent(lang,showpdfviewer,invoice, token, invoiceId, context, isloadingpdf, pdfurl) { code ->
                downloadInvoicePdf(code)
            }
        }
    }
}
}

// Queues the invoice PDF in the system download manager, saved to Downloads
internal fun downloadInvoicePdf(token: String, invoiceId: Int, lang: String, context: Context, invoiceCode: String) {
    // Any exception while building or queueing the request becomes a long toast instead of a
    // crash.
    try {
        // Slashes are replaced so the code cannot create subfolders, for example "INV/15" ends as
        // "INV_15" in the file name.
        val fileName = "Acme_Invoice_${invoiceCode.replace("/", "_")}.pdf"
        // `trim` only removes whitespace at the ends of the whole URL. The token and id are
        // appended as query parameters.
        val url = "${BuildConfig.BASE_URL}/invoice_pdf.php?token=$token&invoice_id=$invoiceId".trim()
        // The request saves into the public Downloads folder, allows metered and roaming networks,
        // and keeps its notification after completion.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(if (lang == "ar") "تحميل الفاتورة" else "Downloading Invoice")
            .setDescription(invoiceCode)
            .setMimeType("application/pdf")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
            .addRequestHeader("User-Agent", "Acme-Android-App")
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // `enqueue` only queues the request and returns at once, and the returned id is not kept.
        // The download proceeds in the background.
        downloadManager.enqueue(request)
        // The toast confirms only that the download was queued, not that it finished.
        Toast.makeText(
            context,
            if (lang == "ar") "بدأ تحميل الفاتورة... تفقد التنبيهات" else "Downloading started...",
            Toast.LENGTH_SHORT
        ).show()
    } catch (e: Exception) {
        // If the exception has no message, the toast shows "Error: null".
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
