/*
 * Shows the invoice summaries fetched for a token and reports the tapped invoice's id through
 * onInvoiceClick. InvoicesScreen keeps four Compose states (list, loading, refreshing, error) and
 * passes them to the top-level loadInvoices, which calls InvoicesApi.loadInvoices and writes all
 * four from its callback. Recomposition then picks one view: a spinner, an error with Retry, an
 * empty message, or the list. A load runs once on first composition and again on swipe-to-refresh
 * or Retry, each of which sets its own flag before the call. InvoiceItemCard draws one summary,
 * mapping status 0/1/2 to colors, icon and label, and tags codes with recharge prefixes.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.obsalor.sa4s.data.api.InvoiceSummary
import com.obsalor.sa4s.data.api.InvoicesApi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun InvoicesScreen(
    token: String,
    lang: String,
    onInvoiceClick: (Int) -> Unit
) {

    // Each state is remembered, so it survives recomposition but is reset when the screen leaves
    // composition. Reading .value inside the layout below makes that layout recompose when the
    // callback writes new values.
    var invoices = remember { mutableStateOf<List<InvoiceSummary>>(emptyList()) }
    var isLoading = remember { mutableStateOf(true) }
    var isRefreshing = remember { mutableStateOf(false) }
    var error = remember { mutableStateOf<String?>(null) }

    // Local shorthand that binds the current token and the four states, so the initial load,
    // pull-to-refresh and Retry all run the same request the same way.
    fun loadInvoices() = loadInvoices(token, invoices, error, isLoading, isRefreshing)

    // تحميل أولي
    LaunchedEffect(Unit) { loadInvoices() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8FAFE))
    ) {

        // ── Header ──
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            MaterialTheme.colorScheme.primary,
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                        )
                    )
                )
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column {
                Text(
                    text = if (lang == "ar") "الفواتير" else "Invoices",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = if (lang == "ar") "تابع وسدد فواتيرك بكل سهولة"
                    else "Manage and pay your invoices easily",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 14.sp
                )
            }
        }

        // The indicator follows isRefreshing.value on each recomposition, so it stays visible
        // until the load callback sets the flag back to false.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing.value)
        // onRefresh sets isRefreshing before loading so the indicator shows and the full-screen
        // spinner branch is skipped. The old list, error or empty message stays on screen until
        // the callback replaces it.
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = {
                isRefreshing.value = true
                loadInvoices()
            }
        ) {
            // Branch order decides what shows. If isLoading and isRefreshing are both true, the
            // spinner is skipped and the error, empty or list branch draws instead. A non-null
            // error hides the list even when the list is non-empty.
            when {
                isLoading.value && !isRefreshing.value -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                error.value != null -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("❌ ${error.value}", color = Color.Red)
                            // Retry sets isLoading so the first branch shows the spinner during
                            // the request. The old error stays set but is hidden by the branch
                            // order until the callback overwrites it.
                            Button(onClick = {
                                isLoading.value = true
                                loadInvoices()
                            }) { Text(if(lang == "ar") "إعادة المحاولة" else "Retry") }
                        }
                    }
                }
                // Reached only when nothing is loading without a refresh and there is no error, so
                // "no invoices" means a request finished with an empty list.
                invoices.value.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(if(lang == "ar") "لا توجد فواتير حالياً" else "No invoices found")
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Rows are identified by position because no key is given, and
                        // onInvoiceClick is passed unchanged so each card reports its own
                        // invoice.id.
                        items(invoices.value) { invoice ->
                            InvoiceItemCard(
                                invoice = invoice,
                                lang = lang,
                                onClick = onInvoiceClick
                            )
                        }
                    }
                }
            }
        }
    }
}


/**
 * Shared by every load path. All four states are written only inside the API callback, so the
 * screen's state changes when the request finishes, not when it starts.
 */
internal fun loadInvoices(
    token: String,
    invoices: MutableState<List<InvoiceSummary>>,
    error: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>
) {
    // The callback writes the result list even when err is set, and clears both flags in every
    // case, success or failure.
    InvoicesApi.loadInvoices(token) { result, err ->
        invoices.value   = result
        error.value      = err
        isLoading.value  = false
        isRefreshing.value = false
    }
}


// --------------------------------------------------------------------------------------
// Invoice Card Item
// --------------------------------------------------------------------------------------
@Composable
fun InvoiceItemCard(
    invoice: InvoiceSummary,
    lang: String,
    onClick: (Int) -> Unit
) {
    // Recharge is decided only by the code prefix, not by status. It changes the icon, its
    // background and its tint, and adds a tag, but the status badge and the amount color still
    // follow status.
    val isRecharge = invoice.code.startsWith("SA4S-RE") ||
            invoice.code.startsWith("REC-")

    // A new formatter is built on each recomposition and uses the device's default locale and time
    // zone.
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    // Same status mapping as statusText below: 0 unpaid amber, 1 paid green, 2 cancelled red, any
    // other value gray.
    val statusColor = when(invoice.status) {
        0 -> Color(0xFFFFA000)
        1 -> Color(0xFF2E7D32)
        2 -> Color(0xFFC62828)
        else -> Color.Gray
    }

    // Pale backgrounds for the icon box, matched to statusColor by the same status values.
    // Recharge cards use their own blue instead.
    val statusBg = when(invoice.status) {
        0 -> Color(0xFFFFF8E1)
        1 -> Color(0xFFE8F5E9)
        2 -> Color(0xFFFFEBEE)
        else -> Color(0xFFF5F5F5)
    }

    val statusText = when(invoice.status) {
        0 -> if(lang == "ar") "غير مدفوعة" else "Unpaid"
        1 -> if(lang == "ar") "مدفوعة" else "Paid"
        2 -> if(lang == "ar") "ملغية" else "Cancelled"
        else -> if(lang == "ar") "غير معروف" else "Unknown"
    }

    // The whole card is the tap target and sends invoice.id, not its position in the list.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick(invoice.id) },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(2.dp)
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(
                        if (isRecharge) Color(0xFFE3F2FD) else statusBg,
                        RoundedCornerShape(12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Checks run in order, so a paid recharge shows the wallet, not the check mark.
                // Status 0 and any unknown status both fall through to the receipt icon.
                Icon(
                    imageVector = when {
                        isRecharge              -> Icons.Default.AccountBalanceWallet
                        invoice.status == 1     -> Icons.Default.CheckCircle
                        invoice.status == 2     -> Icons.Default.Cancel
                        else                    -> Icons.Default.Receipt
                    },
                    contentDescription = null,
                    tint = if (isRecharge) Color(0xFF1976D2) else statusColor
                )
            }
            Spacer(Modifier.width(16.dp))
            // weight(1f) gives this column all leftover width, so the amount column and chevron
            // keep their size. A long name is cut to one line.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = invoice.name,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    maxLines = 1
                )
                Text(
                    text = "#${invoice.code}",
                    color = Color.Gray,
                    fontSize = 12.sp
                )
                // date is taken as seconds and multiplied by 1000 for Date's milliseconds, so 60
                // becomes 60000 ms.
                Text(
                    text = dateFormat.format(Date(invoice.date * 1000)),
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // Green only for status 1. Unpaid, cancelled and unknown amounts are all red.
                Text(
                    text = "${invoice.amount} SAR",
                    color = if (invoice.status == 1) {
                        Color(0xFF2E7D32)
                    } else {
                        Color(0xFFC62828)
                    },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // ── Status Badge ──
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = statusColor.copy(alpha = 0.1f)
                ) {
                    Text(
                        text = statusText,
                        color = statusColor,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        fontWeight = FontWeight.Bold
                    )
                }

                // The extra Recharge tag appears below the status badge only for codes that match
                // the recharge prefixes.
                if (isRecharge) {
                    Spacer(Modifier.height(4.dp))
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFF1976D2).copy(alpha = 0.1f)
                    ) {
                        Text(
                            text = if (lang == "ar") "شحن رصيد" else "Recharge",
                            color = Color(0xFF1976D2),
                            fontSize = 10.sp,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
                        )
                    }
                }
            }
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.padding(start = 8.dp),
                tint = Color.LightGray
            )
        }
    }
}
