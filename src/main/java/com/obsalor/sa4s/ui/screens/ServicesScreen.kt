package com.obsalor.sa4s.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.sa4s.data.api.InvoicesApi
import com.obsalor.sa4s.data.api.ServiceActionsApi
import com.obsalor.sa4s.data.api.ServicesApi
import org.json.JSONObject

// Lists the user's services with status filters and lets them request a renewal.
@Composable
fun ServicesScreen(token: String, onViewService: (JSONObject) -> Unit, onNavigateToInvoice: (Int) -> Unit, lang: String, initialServiceId: Int? = null, onInitialServiceOpened: () -> Unit = {}) {
    var servicesList by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var stats by remember { mutableStateOf<JSONObject?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var hasUnpaidInvoices by remember { mutableStateOf(false) }
    var selectedFilter by remember { mutableStateOf(ServiceFilter.ALL) }
    var showRenewConfirm by remember { mutableStateOf(false) }
    var serviceToRenew by remember { mutableStateOf<JSONObject?>(null) }
    var isRenewing by remember { mutableStateOf(false) }
    val context = LocalContext.current
    var initialOpeningHandled by remember { mutableStateOf(false) }

    // Keyed on servicesList, so this reruns after every load or retry. The flag makes the initial
    // service open at most once; if the id is not in the list, the flag stays false and a later
    // load that contains it will still open it.
    LaunchedEffect(servicesList) {
        if (servicesList.isNotEmpty() && initialServiceId != null && !initialOpeningHandled) {
            // optInt gives 0 when "serviceid" is absent, so such entries match only an
            // initialServiceId of 0.
            val svc = servicesList.firstOrNull { it.optInt("serviceid") == initialServiceId }
            if (svc != null) {
                initialOpeningHandled = true
                onViewService(svc)
                onInitialServiceOpened()
            }
        }
    }

    // Services are requested only inside the invoices callback, so hasUnpaidInvoices is already
    // set when the list first appears. A null invoice result makes the flag false, which leaves
    // renewal unblocked.
    LaunchedEffect(Unit) {
        isLoading = true
        error = null
        InvoicesApi.loadInvoices(token) { invoices, _ ->
            hasUnpaidInvoices = invoices?.any { it.status.equals("Unpaid", ignoreCase = true) } == true
            ServicesApi.loadServices(token) { services, st, err ->
                if (err != null) {
                    error = err
                } else {
                    stats = st
                    servicesList = services ?: emptyList()
                }
                isLoading = false
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFFF6F8FC), Color(0xFFEAF2FF)))).padding(16.dp)) {
        Text(text = if (lang == "ar") "الخدمات" else "Services", color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(text = if (lang == "ar") "جميع خدماتك في مكان واحد" else "All your services in one place", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)

        // The stat cards double as filter buttons and are hidden while loading or when there is
        // nothing to filter.
        if (!isLoading && servicesList.isNotEmpty()) {
            // Server stats win when present; each optInt falls back to a local count only if its
            // key is missing, and a null stats object uses the local counts for all three.
            // Example: 5 services with 3 active and no "active_services" key shows Total from the
            // server, Active 3.
            val total = stats?.optInt("total_services", servicesList.size) ?: servicesList.size
            val active = stats?.optInt("active_services", servicesList.count { isServiceActive(it) }) ?: servicesList.count { isServiceActive(it) }
            val expired = stats?.optInt("expired_services", servicesList.count { !isServiceActive(it) }) ?: servicesList.count { !isServiceActive(it) }
            Spacer(Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ServiceStatsCard(modifier = Modifier.weight(1f), title = if (lang == "ar") "إجمالي الخدمات" else "Total Services", count = total, icon = Icons.Default.Storage, color = Color(0xFF1976D2), selected = selectedFilter == ServiceFilter.ALL, onClick = { selectedFilter = ServiceFilter.ALL })
                ServiceStatsCard(modifier = Modifier.weight(1f), title = if (lang == "ar") "خدمات نشطة" else "Active", count = active, icon = Icons.Default.CheckCircle, color = Color(0xFF2E7D32), selected = selectedFilter == ServiceFilter.ACTIVE, onClick = { selectedFilter = ServiceFilter.ACTIVE })
                ServiceStatsCard(modifier = Modifier.weight(1f), title = if (lang == "ar") "خدمات منتهية" else "Expired", count = expired, icon = Icons.Default.Warning, color = Color(0xFFC62828), selected = selectedFilter == ServiceFilter.EXPIRED, onClick = { selectedFilter = ServiceFilter.EXPIRED })
            }
        }
        Spacer(Modifier.height(20.dp))

        // Order matters: loading is checked first so a retry hides the old error, and error is
        // checked before emptiness so a failed load is not shown as "no services".
        when {
            isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(16.dp))
                    Text(if (lang == "ar") "جاري تحميل الخدمات..." else "Loading services...")
                }
            }
            error != null -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Error, null, modifier = Modifier.size(64.dp), tint = Color.Red)
                    Spacer(Modifier.height(16.dp))
                    Text(error ?: "Error", color = Color.Red, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(16.dp))
                    // Retry reloads services only; hasUnpaidInvoices keeps the value from the
                    // first load.
                    Button(onClick = {
                        isLoading = true
                        error = null
                        ServicesApi.loadServices(token) { services, st, err ->
                            if (err != null) {
                                error = err
                            } else {
                                stats = st
                                servicesList = services ?: emptyList()
                            }
                            isLoading = false
                        }
                    }) { Text(text = if (lang == "ar") "إعادة المحاولة" else "Retry") }
                }
            }
            servicesList.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Build, null, modifier = Modifier.size(80.dp), tint = Color.Gray)
                    Spacer(Modifier.height(16.dp))
                    Text(if (lang == "ar") "لا توجد خدمات متاحة" else "No services available", color = Color.Gray, fontSize = 18.sp)
                    Text(if (lang == "ar") "سيتم عرض خدماتك هنا" else "Your services will appear here", color = Color.Gray, fontSize = 14.sp)
                }
            }
            else -> {
                // Filtering uses isServiceActive locally, so the list length can differ from a
                // card count that came from the server.
                val filteredList = remember(servicesList, selectedFilter) {
                    when (selectedFilter) {
                        ServiceFilter.ALL -> servicesList
                        ServiceFilter.ACTIVE -> servicesList.filter { isServiceActive(it) }
                        ServiceFilter.EXPIRED -> servicesList.filter { !isServiceActive(it) }
                    }
                }
                if (filteredList.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(text = if (lang == "ar") "لا توجد خدمات تطابق الفلتر" else "No services match this filter", color = Color.Gray)
                    }
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Items are addressed by index with no stable key.
                        items(filteredList.size) { index ->
                            val service = filteredList[index]
                            // With unpaid invoices the confirm dialog never opens; only a toast is
                            // shown.
                            PremiumServiceCard(
                                service = service, lang = lang,
                                onDetailsClick = { onViewService(service) },
                                onRenewClick = {
                                    if (hasUnpaidInvoices) { Toast.makeText(context, if (lang == "ar") "يوجد فواتير غير مدفوعة" else "Unpaid invoices exist", Toast.LENGTH_LONG).show()
                                    } else { serviceToRenew = service; showRenewConfirm = true }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    // serviceToRenew is not cleared when the dialog closes; showRenewConfirm alone gates it and
    // the next renew click overwrites it.
    if (showRenewConfirm && serviceToRenew != null) {
        // While a request is in flight, outside dismissal is ignored and both buttons are
        // disabled, so the dialog stays up until a callback arrives and a second request cannot be
        // sent from it.
        AlertDialog(
            onDismissRequest = { if (!isRenewing) showRenewConfirm = false },
            confirmButton = {
                Button(
                    onClick = {
                        val serviceId = serviceToRenew?.optInt("serviceid", 0) ?: return@Button
                        isRenewing = true
                        ServiceActionsApi.requestRenewal(token, serviceId, object : ServiceActionsApi.ActionCallback {
                            // An invoiceId of 0 or less only shows the message, with no
                            // navigation.
                            override fun onSuccess(message: String, invoiceId: Int) {
                                isRenewing = false; showRenewConfirm = false
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                if (invoiceId > 0) onNavigateToInvoice(invoiceId)
                            }
                            // The dialog stays open on error so the user can confirm again or
                            // cancel.
                            override fun onError(message: String) {
                                isRenewing = false
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            }
                        })
                    },
                    enabled = !isRenewing,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                ) {
                    // The spinner replaces the label so the button keeps its place while disabled.
                    if (isRenewing) CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(16.dp))
                    else Text(if (lang == "ar") "تأكيد التجديد" else "Confirm Renewal", fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showRenewConfirm = false }, enabled = !isRenewing) { Text(text = if (lang == "ar") "إلغاء" else "Cancel") }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Autorenew, null, tint = Color(0xFF2E7D32))
                    Spacer(Modifier.width(8.dp))
                    Text(text = if (lang == "ar") "تأكيد طلب التجديد" else "Confirm Renewal",
                        fontWeight = FontWeight.Bold, fontSize = 20.sp)
                }
            },
            text = {
                val serviceName = serviceToRenew?.optString("service_name")
                Text(
                    text = if (lang == "ar") "هل أنت متأكد من رغبتك في طلب تجديد خدمة ($serviceName)؟ سيتم إصدار فاتورة جديدة للتجديد."
                    else "Are you sure you want to request a renewal for ($serviceName)? A new invoice will be generated for renewal.",
                    fontSize = 15.sp
                )
            },
            shape = RoundedCornerShape(24.dp), containerColor = Color.White
        )
    }
}
