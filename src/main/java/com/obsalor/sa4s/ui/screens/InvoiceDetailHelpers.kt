/*
 * Builds the invoice detail screen's content and runs its payment and loading requests, while all
 * state stays with the caller and comes in as MutableState holders or setter lambdas.
 * invoiceDetailItems turns a loaded InvoiceDetail into lazy list rows: a header card, one card per
 * item, and a total. Both payment paths close the payment dialog, raise isPaying, call
 * InvoiceDetailsApi.payInvoice with "balance" or "card", and lower isPaying in its callback. The
 * card path passes the returned URL to state that webViewContent then shows. pdfViewerContent
 * shares the pdfUrl and isLoadingPdf holders with a WebView factory. fetchInvoiceDetails fills the
 * invoice, error and isLoading holders for the screen and for retries.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.obsalor.sa4s.data.api.InvoiceDetail
import com.obsalor.sa4s.data.api.InvoiceDetailsApi
import java.text.SimpleDateFormat
import java.util.Date

// Helpers of InvoiceDetailScreen: its top bar, bottom actions, list items, payment dialog and viewers.

@Composable
internal fun topBarTitle(lang: String) = Text(if (lang == "ar") "تفاصيل الفاتورة" else "Invoice Details")

/**
 * The content description is fixed to English "Back" in both languages.
 */
@Composable
internal fun topBarNavigation(onNavigateBack: () -> Unit) =
    IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, "Back") }

// The invoice and isPaying arrive as values; the button content reads them through state holders.
@Composable
internal fun invoiceActions(
    token: String, invoiceId: Int, invoice: InvoiceDetail?, onPayClick: () -> Unit, lang: String,
    isPaying: Boolean, pdfUrl: MutableState<String>, showPdfViewer: MutableState<Boolean>
) = InvoiceDetailButtonContent(
    token, invoiceId, remember(invoice) { mutableStateOf(invoice) }, onPayClick, lang,
    remember(isPaying) { mutableStateOf(isPaying) }, pdfUrl, showPdfViewer
)()

/**
 * The RowScope receiver lets this be used directly as a button's content lambda; the retry text
 * itself comes from RetryButtonText.
 */
@Composable
internal fun RowScope.errorButtonContent(lang: String) = RetryButtonText(lang)

/**
 * Same pattern as errorButtonContent, delegating the label to CancelButtonContent.
 */
@Composable
internal fun RowScope.dismissButtonContent(lang: String) = CancelButtonContent(lang)

// Dates are seconds since the epoch, as in the invoice list.
internal fun LazyListScope.invoiceDetailItems(invoice: InvoiceDetail?, lang: String, sdf: SimpleDateFormat) {
    // While the invoice is still null, nothing is added, so the list stays empty until loading
    // fills it.
    if (invoice == null) return
    // Status codes map as 0 unpaid, 1 paid and 2 cancelled. Any other code, such as 3 or -1, shows
    // as Unknown in gray instead of failing.
    val (statusText, statusColor) = when (invoice.status) {
        0 -> (if (lang == "ar") "غير مدفوعة" else "Unpaid") to Color(0xFFFFA000)
        1 -> (if (lang == "ar") "مدفوعة" else "Paid") to Color(0xFF2E7D32)
        2 -> (if (lang == "ar") "ملغية" else "Cancelled") to Color(0xFFC62828)
        else -> (if (lang == "ar") "غير معروف" else "Unknown") to Color.Gray
    }
    // The header card shows the name, code, both dates and the status computed above.
    item {
        InvoiceCard {
            Text(invoice.name, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            InvoiceInfoRow(if (lang == "ar") "رقم الفاتورة" else "Invoice Code", "#${invoice.code}")
            // Date takes milliseconds, so the stored seconds are multiplied by 1000; for example,
            // 1500 seconds becomes Date(1500000). The pattern and time zone come from the sdf the
            // caller passes.
            InvoiceInfoRow(if (lang == "ar") "تاريخ الإصدار" else "Issue Date", sdf.format(Date(invoice.addDate * 1000)))
            InvoiceInfoRow(if (lang == "ar") "آخر تحديث" else "Last Update", sdf.format(Date(invoice.editDate * 1000)))
            InvoiceInfoRow(if (lang == "ar") "الحالة" else "Status", statusText, statusColor)
        }
    }
    // The section heading is added even when the invoice has no items.
    item { Text(if (lang == "ar") "بنود الفاتورة" else "Invoice Items", fontWeight = FontWeight.Bold, fontSize = 16.sp) }
    // One card per entry of invoice.details, with no key, so rows are tracked by position in the
    // list.
    items(invoice.details) { article ->
        InvoiceCard {
            // The amount is shown exactly as stored, with " SAR" appended; no rounding or number
            // formatting is applied here.
            InvoiceInfoRow(article.title, "${article.amount} SAR", bold = true)
            // The description line is skipped when it is blank, so a whitespace-only value adds no
            // empty line.
            if (article.details.isNotBlank()) Text(article.details, color = Color.Gray, fontSize = 13.sp)
        }
    }
    // The total shows invoice.amount as the server sent it; it is not summed from the item amounts
    // above.
    item {
        InvoiceCard {
            // Passed with bold = true, so the label is drawn bold in the default color instead of
            // gray.
            InvoiceInfoRow(if (lang == "ar") "الإجمالي" else "Total", "${invoice.amount} SAR", Color(0xFF2E7D32), bold = true)
        }
    }
    // Adds 80 dp of empty space after the total so the last card can scroll up past the list's
    // bottom edge.
    item { Spacer(Modifier.height(80.dp)) }
}

/**
 * The card is white whatever the theme's surface color is.
 */
@Composable
private fun InvoiceCard(content: @Composable () -> Unit) = Card(
    modifier = Modifier.fillMaxWidth(),
    colors = CardDefaults.cardColors(containerColor = Color.White)
) {
    // 6 dp between rows inside the 16 dp padding; content decides its own rows.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { content() }
}

/**
 * With bold false, the label is gray and normal weight. With bold true, it uses the default color
 * and bold. The value is always bold.
 */
@Composable
private fun InvoiceInfoRow(label: String, value: String, color: Color = Color.Unspecified, bold: Boolean = false) =
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label all the space the value does not use, which pushes the value
        // to the row's end.
        Text(label, modifier = Modifier.weight(1f), color = if (bold) Color.Unspecified else Color.Gray,
            fontWeight = if (bold) FontWeight.Bold else null)
        Text(value, color = color, fontWeight = FontWeight.Bold)
    }

// The option the dialog withholds from recharge invoices: it pays from the account balance.
@Composable
internal fun balancePaymentContent(lang: String) = PaymentOption(
    Icons.Default.AccountBalanceWallet,
    if (lang == "ar") "الدفع من الرصيد" else "Pay from Balance",
    if (lang == "ar") "يُخصم المبلغ من رصيد حسابك" else "The amount is deducted from your account balance"
)

/**
 * Unlike the balance option, this one is offered for every invoice.
 */
@Composable
internal fun webPaymentContent(lang: String) = PaymentOption(
    Icons.Default.CreditCard,
    if (lang == "ar") "الدفع بالبطاقة" else "Pay by Card",
    if (lang == "ar") "صفحة دفع إلكترونية آمنة" else "Secure online payment page"
)

/**
 * Shared layout of both payment options; the caller supplies any click handling around it.
 */
@Composable
private fun PaymentOption(icon: ImageVector, title: String, subtitle: String) =
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon is decorative, because the title next to it already names the option.
        Icon(icon, contentDescription = null)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(title, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Color.Gray, fontSize = 12.sp)
        }
    }

// Pays from the balance; the server's message is shown and a success reloads the invoice.
internal fun payFromBalance(
    token: String, invoiceId: Int, setShowPaymentDialog: (Boolean) -> Unit, setIsPaying: (Boolean) -> Unit,
    context: Context, onDone: () -> Unit
) {
    // The dialog is closed and isPaying raised before the request starts, and isPaying stays true
    // until the callback clears it.
    setShowPaymentDialog(false)
    setIsPaying(true)
    // "balance" selects payment from the account balance. On success, onDone reloads the invoice,
    // which shows its new status.
    InvoiceDetailsApi.payInvoice(token, invoiceId, "balance") { result ->
        setIsPaying(false)
        // The server's message is toasted on both outcomes; only success goes on to onDone.
        Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
        if (result.success) onDone()
    }
}

// Asks the gateway for a payment page and opens its payment_url in the WebView.
internal fun startWebPayment(
    token: String, invoiceId: Int, setShowPaymentDialog: (Boolean) -> Unit, setIsPaying: (Boolean) -> Unit,
    context: Context, setPaymentUrl: (String) -> Unit, setShowWebView: (Boolean) -> Unit
) {
    // Same order as payFromBalance: the dialog is closed first, then isPaying stays raised until
    // the callback.
    setShowPaymentDialog(false)
    setIsPaying(true)
    // "card" asks for a gateway payment, and a successful result is expected to carry paymentUrl.
    InvoiceDetailsApi.payInvoice(token, invoiceId, "card") { result ->
        setIsPaying(false)
        val url = result.paymentUrl
        // A success with a null or empty paymentUrl is treated like a failure, so the message is
        // toasted and no WebView is opened.
        if (result.success && !url.isNullOrEmpty()) {
            // The URL is set before showWebView is turned on, so the WebView content reads the new
            // URL when it appears.
            setPaymentUrl(url)
            setShowWebView(true)
        } else {
            Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Passes the setter and onReload on, so the payment content can close itself and refresh the
 * invoice when it is done.
 */
@Composable
internal fun webViewContent(
    token: String, invoiceId: Int, lang: String, setShowWebView: (Boolean) -> Unit, onReload: () -> Unit,
    paymentUrl: String
) = InvoiceDetailPaymentContent(token, invoiceId, lang, setShowWebView, onReload, paymentUrl)

/**
 * Lays out a top bar over a WebView that fills the rest of the height, with a spinner drawn on top
 * while the PDF loads.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun pdfViewerContent(
    lang: String, showPdfViewer: MutableState<Boolean>, invoice: InvoiceDetail?, token: String, invoiceId: Int,
    context: Context, isLoadingPdf: MutableState<Boolean>, pdfUrl: MutableState<String>,
    onDownload: (String) -> Unit
) = Column(Modifier.fillMaxSize()) {
    // DownloadInvoiceAction queues the same download as onDownload (both end in downloadInvoicePdf).
    TopAppBar(
        title = { InvoicePreviewTitle(lang) },
        navigationIcon = { PdfViewerCloseButton(showPdfViewer) },
        actions = { DownloadInvoiceAction(remember(invoice) { mutableStateOf(invoice) }, token, invoiceId, lang, context)(this) }
    )
    // weight(1f) gives the WebView all the height left below the top bar.
    Box(Modifier.weight(1f).fillMaxWidth()) {
        // The factory runs once, when the view is first created. It is handed the holders
        // themselves, not their current values, so it can read and set isLoadingPdf and pdfUrl
        // later.
        AndroidView(factory = { PdfWebViewFactory(isLoadingPdf, pdfUrl)(it) }, modifier = Modifier.fillMaxSize())
        // The spinner sits above the WebView in the Box and disappears once isLoadingPdf turns
        // false.
        if (isLoadingPdf.value) CircularProgressIndicator(Modifier.align(Alignment.Center))
    }
}

// The 5-argument forms called by the state-holder pieces (RetryFetchAction).
internal fun fetchInvoiceDetails(
    token: String, invoiceId: Int, isLoading: MutableState<Boolean>, error: MutableState<String?>,
    invoice: MutableState<InvoiceDetail?>
) {
    // Loading is raised and any old error cleared first, so a retry hides the previous error while
    // it runs.
    isLoading.value = true
    error.value = null
    // A non-null message wins: the error is set and the invoice is left as it was, so earlier
    // details stay in place. isLoading is cleared on both outcomes.
    InvoiceDetailsApi.getInvoiceDetails(token, invoiceId) { details, message ->
        if (message != null) error.value = message else invoice.value = details
        isLoading.value = false
    }
}
