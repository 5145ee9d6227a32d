/*
 * Shows a signed-in customer's dashboard: a summary of unpaid invoices, tickets, notifications and
 * balance movements, with a details sheet for one balance entry and a dispute flow that turns that
 * entry into a support ticket. DashboardScreen fetches the dashboard JSON through
 * DashboardApi.loadDashboard, then chains the notification load, and every section reads its
 * numbers from that one JSONObject with opt* defaults. Tapping a balance row stores the entry and
 * opens a modal bottom sheet. The sheet's Dispute button hands the entry to a confirmation dialog,
 * which builds a ticket subject and body and passes them to onNavigateToCreateTicket. DetailItem
 * draws each labelled row inside the sheet.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.obsalor.sa4s.data.api.DashboardApi
import com.obsalor.sa4s.data.models.NotificationItemData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Renders the whole dashboard from local Compose state. Every label picks Arabic text only when
 * lang equals "ar"; any other value, including an empty string, gives English. The navigation
 * callbacks are only invoked and never awaited, and the optional ones default to doing nothing, so
 * a caller that omits them gets buttons with no effect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    token: String, lang: String,
    onNavigateToTickets: () -> Unit, onNavigateToInvoices: () -> Unit, onNavigateToSupport: () -> Unit,
    onNavigateToNotifications: () -> Unit = {}, onNavigateToInvoiceDetail: (Int) -> Unit = {},
    onNavigateToServiceDetail: (Int) -> Unit = {}, onNavigateToCreateTicket: (Int, String, String) -> Unit = { _, _, _ -> }
) {
    // Starts as an empty object, so every opt* read below returns its default before the first
    // response arrives; for example activeTickets is 0 and the user name is "".
    var dashboard by remember { mutableStateOf<JSONObject>(JSONObject()) }
    // Replaced only when a response contains a balance_log array. A response without one keeps the
    // previous list, including after a pull-to-refresh.
    var balanceLogs by remember { mutableStateOf<JSONArray>(JSONArray()) }
    // Held as state objects because loadNotifications (NotificationsLoader.kt) fills and clears them.
    val recentNotifications = remember { mutableStateOf(emptyList<NotificationItemData>()) }
    // Kept as a State object so it can be passed to the notification loader, and also delegated to
    // a local var for plain reads. It starts true, so the spinner shows until the loader clears
    // it.
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val isRefreshingState = remember { mutableStateOf(false) }
    // Drives the SwipeRefresh indicator. It is set true by onRefresh and cleared by the loader,
    // not by this screen.
    var isRefreshing by isRefreshingState
    
    // Together with showBottomSheet this gates the details sheet; the sheet is composed only while
    // both are set.
    var selectedLogItem by remember { mutableStateOf<JSONObject?>(null) }
    val sheetState = rememberModalBottomSheetState()
    var showBottomSheet by remember { mutableStateOf(false) }

    var showDisputeConfirmation by remember { mutableStateOf(false) }
    // Holds its own copy of the entry under dispute, so the dialog does not depend on
    // selectedLogItem or on the sheet staying open.
    var pendingDisputeItem by remember { mutableStateOf<JSONObject?>(null) }
    
    val scrollState = rememberScrollState()
    // Needed because loadDashboard's callback is not a suspend context; this scope launches the
    // suspending notification load and is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once each time the screen enters composition. A later change of
    // token does not trigger a reload here; only a pull-to-refresh reloads.
    LaunchedEffect(Unit) {
        fun load() {
            // The response object is applied as given and balance_log is read from it. The
            // notification load starts only after this callback, so the spinner covers both
            // requests.
            DashboardApi.loadDashboard(token) { data, _ ->
                dashboard = data
                data.optJSONArray("balance_log")?.let { balanceLogs = it }
                // The recent notifications load next; the loader clears both flags on the
                // composition's dispatcher once it is done. loading becomes false only there.
                scope.launch { loadNotifications(token, recentNotifications, loadingState, isRefreshingState) }
            }
        }
        // The nested load is called once immediately; the refresh handler below repeats the same
        // steps inline instead of calling it.
        load()
    }

    val user = dashboard.optJSONObject("user") ?: JSONObject()
    val tickets = dashboard.optJSONObject("tickets") ?: JSONObject()
    // Open and in-progress counts are summed, e.g. open 2 plus in_progress 3 gives 5. Total is
    // read from the server rather than computed, so active plus closed need not match it.
    val activeTickets = tickets.optInt("open", 0) + tickets.optInt("in_progress", 0)
    val closedTickets = tickets.optInt("closed", 0)
    val totalTickets = tickets.optInt("total", 0)

    // The refresh indicator follows isRefreshing, while loading stays false during a refresh, so
    // the existing content stays visible under the indicator instead of being replaced by the
    // spinner.
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing),
        onRefresh = { isRefreshing = true; DashboardApi.loadDashboard(token) { data, _ -> dashboard = data; data.optJSONArray("balance_log")?.let { balanceLogs = it }; scope.launch { loadNotifications(token, recentNotifications, loadingState, isRefreshingState) } } }
    ) {
        // Replaces all content with a centred spinner; in practice this happens only on the first
        // load, since refreshes never set loading back to true.
        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color(0xFFF8FAFE), Color(0xFFF0F4FA))))
                    .verticalScroll(scrollState)
                    .padding(16.dp)
            ) {
                Text(text = if (lang == "ar") "لوحة التحكم" else "Dashboard", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                Text(text = if (lang == "ar") "مرحباً بعودتك" else "Welcome back", fontSize = 14.sp)
                Spacer(modifier = Modifier.height(16.dp))
                
                // Unpaid Invoices Block
                val invoices = dashboard.optJSONObject("invoices") ?: JSONObject()
                // A missing invoices object or unpaid key gives 0, which hides the red banner and
                // the count suffix on the Invoices card.
                val unpaid = invoices.optInt("unpaid", 0)
                if (unpaid > 0) {
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp).clickable { onNavigateToInvoices() },
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE)),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, Color(0xFFEF5350).copy(alpha = 0.5f))
                    ) {
                        Text(
                            text = if (lang == "ar") "لديك فواتير غير مدفوعة: $unpaid" else "You have unpaid invoices: $unpaid",
                            modifier = Modifier.padding(16.dp)
                        )
                    }
                }

                // Account Card
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(text = if (lang == "ar") "الحساب" else "Account")
                        // An absent name renders as an empty bold line rather than hiding the row.
                        Text(text = user.optString("name", ""), fontWeight = FontWeight.Bold)
                    }
                }
                
                Spacer(modifier = Modifier.height(20.dp))
                
                Text(
                    text = if (lang == "ar") "وصول سريع" else "Quick Access",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                
                // Each of the three cards gets weight 1f, so they split the row width equally
                // whatever the label length.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Card(
                        onClick = onNavigateToTickets,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Text(text = if (lang == "ar") "تذاكر" else "Tickets", modifier = Modifier.padding(12.dp))
                    }
                    Card(
                        onClick = onNavigateToInvoices,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Text(
                            text = (if (lang == "ar") "الفواتير" else "Invoices") + if (unpaid > 0) " ($unpaid)" else "",
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                    Card(
                        onClick = onNavigateToSupport,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Text(text = if (lang == "ar") "الدعم" else "Support", modifier = Modifier.padding(12.dp))
                    }
                }
                
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = if (lang == "ar") "آخر التنبيهات" else "Recent Notifications",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                
                // Shows only how many items the loader put in recentNotifications, not their
                // contents. The count recomposes when the loader replaces the list, and tapping
                // anywhere on the card opens the notifications screen.
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigateToNotifications() },
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = if (lang == "ar") "عدد التنبيهات: ${recentNotifications.value.size}" else "Notifications: ${recentNotifications.value.size}"
                        )
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))
                
                // Tickets summary
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(text = if (lang == "ar") "التذاكر" else "Tickets", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(8.dp))
                        // All three counts come from the server JSON with 0 as the default, so a
                        // missing tickets object shows zeros rather than hiding the card.
                        Text(text = "${if (lang == "ar") "الإجمالي" else "Total"}: $totalTickets")
                        Text(text = "${if (lang == "ar") "النشطة" else "Active"}: $activeTickets")
                        Text(text = "${if (lang == "ar") "المغلقة" else "Closed"}: $closedTickets")
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))

                // Balance log; tapping an entry opens its details
                Card(
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(text = if (lang == "ar") "سجل الرصيد" else "Balance Log", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        // Walks the JSON array by index; optJSONObject returns null for entries
                        // that are not objects, and those are skipped without a row.
                        for (index in 0 until balanceLogs.length()) {
                            val item = balanceLogs.optJSONObject(index)
                            if (item != null) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // Both flags must be set for the sheet to compose, and
                                            // the clicked object itself is stored, so the sheet
                                            // reads the same fields the row shows.
                                            selectedLogItem = item
                                            showBottomSheet = true
                                        }
                                        .padding(vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(text = item.optString("balance_note", "-"), modifier = Modifier.weight(1f))
                                    // The amount is printed with Kotlin's Double formatting, so 50
                                    // becomes "50.0 SAR" and a missing or non-numeric value
                                    // becomes "0.0 SAR".
                                    Text(text = "${item.optDouble("balance_value", 0.0)} SAR")
                                }
                            }
                        }
                    }
                }
                
                Spacer(modifier = Modifier.height(30.dp))
            }
        }
    }

    // Composed outside SwipeRefresh so the modal sheet overlays the whole screen, including the
    // spinner state.
    if (showBottomSheet && selectedLogItem != null) {
        // The null check in the condition above ensures selectedLogItem is set on this pass.
        val logItem = selectedLogItem!!
        val note = logItem.optString("balance_note", "-")
        val value = logItem.optDouble("balance_value", 0.0)
        // The old and new balances are kept as raw strings, so they are shown exactly as sent,
        // with "-" when absent.
        val balanceOld = logItem.optString("balance_old", "-")
        val balanceNew = logItem.optString("balance_new", "-")
        // optString returns the text "null" for a JSON null, so that value is dropped here; an
        // empty result hides the Service row below.
        val serviceName = logItem.optString("service_name", "").let { if (it == "null") "" else it }
        // Read as a string and then parsed, so numeric and quoted-number JSON both work: "15"
        // gives 15, while a missing, "null" or non-numeric value gives 0, which hides the Invoice
        // button.
        val invoiceId = logItem.optString("invoice_id", "0").toIntOrNull() ?: 0
        val serviceId = logItem.optString("service_id", "0").toIntOrNull() ?: 0
        // A timestamp in seconds since the epoch; 0 means the entry has no date and suppresses the
        // Date row.
        val dateTimestamp = logItem.optLong("balance_date_add", 0L)

        // 7776000 s = 90 days
        val now = System.currentTimeMillis() / 1000
        val isOlderThan90Days = dateTimestamp != 0L && now - dateTimestamp > 7776000L
        
        // Zero counts as an addition, so a 0.0 entry gets the green icon and a "+0.0 SAR" amount.
        val isAdd = value >= 0

        // Dismissing by swipe or scrim clears only showBottomSheet; selectedLogItem keeps the old
        // entry until the next row tap replaces it.
        ModalBottomSheet(
            onDismissRequest = { showBottomSheet = false },
            sheetState = sheetState,
            containerColor = Color.White,
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            // Uses its own scroll state so a long list of detail rows can scroll inside the sheet
            // independently of the dashboard.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp)
                    .padding(bottom = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header Icon
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background((if (isAdd) Color(0xFF4CAF50) else Color(0xFFF44336)).copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = if (isAdd) Icons.Default.AddCircle else Icons.Default.RemoveCircle,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = if (isAdd) Color(0xFF4CAF50) else Color(0xFFF44336)
                    )
                }
                
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = if (lang == "ar") "تفاصيل العملية" else "Transaction Details",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                
                Spacer(modifier = Modifier.height(24.dp))
                
                // Transaction details
                DetailItem(if (lang == "ar") "البيان" else "Description", note, Icons.Default.Info)
                // serviceName is empty when the key is missing or holds JSON null, so the Service
                // row appears only for entries with a real service name.
                if (serviceName.isNotEmpty()) {
                    DetailItem(if (lang == "ar") "الخدمة" else "Service", serviceName, Icons.Default.Settings)
                }
                DetailItem(
                    label = if (lang == "ar") "القيمة" else "Amount",
                    value = "${if (isAdd) "+" else ""}$value SAR",
                    icon = Icons.Default.Payments,
                    valueColor = if (isAdd) Color(0xFF2E7D32) else Color(0xFFC62828)
                )
                // With a missing field this reads "- SAR", since the unit is appended regardless.
                DetailItem(if (lang == "ar") "الرصيد السابق" else "Previous Balance", "$balanceOld SAR", Icons.Default.History)
                DetailItem(if (lang == "ar") "الرصيد الجديد" else "New Balance", "$balanceNew SAR", Icons.Default.AccountBalanceWallet)
                if (dateTimestamp > 0) {
                    // Keyed on the timestamp so the string is rebuilt only when a different entry
                    // is shown. Seconds are multiplied by 1000 for Date's milliseconds, and hh
                    // with a gives a 12-hour clock in the device locale.
                    val dateStr = remember(dateTimestamp) {
                        SimpleDateFormat("yyyy/MM/dd | hh:mm a", Locale.getDefault()).format(Date(dateTimestamp * 1000))
                    }
                    DetailItem(if (lang == "ar") "التاريخ" else "Date", dateStr, Icons.Default.Event)
                }
                
                Spacer(modifier = Modifier.height(32.dp))
                
                // Actions
                Column(
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Does not close the sheet: it stores the entry for the dialog and opens the
                    // dialog on top, so cancelling returns the user to the same sheet.
                    Button(
                        onClick = { 
                            pendingDisputeItem = logItem
                            showDisputeConfirmation = true
                        },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F)),
                        elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp)
                    ) {
                        Text(text = if (lang == "ar") "الاعتراض" else "Dispute")
                    }
                    
                    // The row is composed only when at least one id parsed to a positive number.
                    // With both present each button takes half the width; with one, that button
                    // fills the row.
                    if (invoiceId > 0 || serviceId > 0) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            if (invoiceId > 0) {
                                Button(
                                    onClick = { onNavigateToInvoiceDetail(invoiceId); showBottomSheet = false },
                                    modifier = Modifier.weight(1f).height(50.dp),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF5C54A4))
                                ) { Text(text = if (lang == "ar") "الفاتورة" else "Invoice") }
                            }
                            if (serviceId > 0) {
                                Button(
                                    onClick = { onNavigateToServiceDetail(serviceId); showBottomSheet = false },
                                    modifier = Modifier.weight(1f).height(50.dp),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF673AB7))
                                ) { Text(text = if (lang == "ar") "الخدمة" else "Service") }
                            }
                        }
                    }
                    
                    // Clears only the sheet flag, like a swipe dismissal; the stored selection is
                    // left as is.
                    OutlinedButton(
                        onClick = { showBottomSheet = false },
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f))
                    ) { Text(text = if (lang == "ar") "إغلاق" else "Close") }
                }
            }
        }
    }

    // Shown only while both the flag and a stored entry are set. It can appear over the still-open
    // sheet, since opening it does not clear showBottomSheet.
    if (showDisputeConfirmation && pendingDisputeItem != null) {
        AlertDialog(
            onDismissRequest = { showDisputeConfirmation = false },
            confirmButton = {
                Button(
                    onClick = {
                        pendingDisputeItem?.let { item ->
                            val subject = if (lang == "ar") "اعتراض على عملية رصيد" else "Balance Transaction Dispute"
                            // The ticket body has five lines: transaction id, note, amount,
                            // old -> new balance, and the date formatted like the sheet's ("-" if none).
                            val ts = item.optLong("balance_date_add", 0L)
                            // For example, balance_id 42, note "Top-up", value -10, balances 100
                            // and 90 and no date give "#42\nTop-up\n-10.0 SAR\n100 SAR -> 90
                            // SAR\n-". The date uses the same pattern and seconds-to-milliseconds
                            // conversion as the sheet.
                            val message = "#${item.optString("balance_id", "-")}\n${item.optString("balance_note", "-")}\n" +
                                "${item.optDouble("balance_value", 0.0)} SAR\n" +
                                "${item.optString("balance_old", "-")} SAR -> ${item.optString("balance_new", "-")} SAR\n" +
                                (if (ts > 0) SimpleDateFormat("yyyy/MM/dd | hh:mm a", Locale.getDefault()).format(Date(ts * 1000)) else "-")
                            // Passes 0 as the Int argument along with the built subject and
                            // message. Both flags are cleared after the callback, so neither the
                            // dialog nor the sheet is open on return.
                            onNavigateToCreateTicket(0, subject, message)
                        }
                        showDisputeConfirmation = false
                        showBottomSheet = false
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))
                ) {
                    Text(text = if (lang == "ar") "تأكيد" else "Confirm")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDisputeConfirmation = false }) {
                    // Cancel clears only the dialog flag, leaving the sheet open and
                    // pendingDisputeItem set until the next Dispute tap overwrites it.
                    Text(text = if (lang == "ar") "إلغاء" else "Cancel")
                }
            },
            icon = { Icon(imageVector = Icons.Default.Info, contentDescription = null) },
            title = { 
                Text(
                    text = if (lang == "ar") "تأكيد تقديم الاعتراض" else "Confirm Dispute Submission", 
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                ) 
            },
            text = {
                Text(
                    text = if (lang == "ar") "سيتم تحويلك لفتح تذكرة دعم فني إدارية، مع إرفاق كافة بيانات هذه العملية (الرقم، القيمة، التاريخ، الرصيد) تلقائياً لمراجعتها من قبل قسم المحاسبة." else "You will be redirected to open an administrative support ticket. All transaction details (ID, Amount, Date, Balance) will be automatically attached for the accounting department's review.",
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color.White
        )
    }
}

/**
 * Draws one labelled row of the details sheet: a grey icon, then a small grey label above the
 * value. The value text uses valueColor, which defaults to black, and the Amount row overrides it
 * with green or red.
 */
@Composable
fun DetailItem(label: String, value: String, icon: ImageVector, valueColor: Color = Color.Black) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so it has no content description; the label text carries the
        // meaning.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.Gray)
        Spacer(Modifier.width(12.dp))
        // The label and value are stacked in their own column to the right of the icon and spacer,
        // so long values wrap under the label rather than under the icon.
        Column {
            Text(text = label, fontSize = 12.sp, color = Color.Gray)
            Text(text = value, fontSize = 15.sp, color = valueColor, fontWeight = FontWeight.Medium)
        }
    }
}
