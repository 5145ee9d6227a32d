/*
 * Renders the services screen. It loads invoices, then services, through callback APIs. It shows
 * stat cards that also act as filter selectors, and lists each service as a card with live
 * countdowns and actions. ServicesScreen owns all remembered state, while ServiceStatsCard and
 * ServiceCardEnhanced only receive values and callbacks. isServiceActive is the single rule shared
 * by the fallback counts and the ACTIVE/EXPIRED filters. Renewal runs card button → unpaid-invoice
 * check → confirm dialog → ServiceActionsApi.requestRenewal, and a successful request can navigate
 * to the new invoice.
 */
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
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.DesignServices
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Lists the user's services with status filters and lets them request a renewal.
@Composable
fun ServicesScreen(token: String, onViewService: (JSONObject) -> Unit, onNavigateToInvoice: (Int) -> Unit, lang: String, initialServiceId: Int? = null, onInitialServiceOpened: () -> Unit = {}) {
    // Raw service rows as returned by loadServices; it stays empty until a successful load, and
    // becomes empty again if that load returns a null list.
    var servicesList by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // Optional summary object from loadServices; when it is null or lacks a key, the stat cards
    // count servicesList themselves.
    var stats by remember { mutableStateOf<JSONObject?>(null) }
    // Set true before each request and cleared inside the services callback, on both success and
    // error.
    var isLoading by remember { mutableStateOf(false) }
    // Non-null selects the error branch with its Retry button; each new request clears it first.
    var error by remember { mutableStateOf<String?>(null) }
    // True when any loaded invoice has status 0; a null invoice list gives false, because `null ==
    // true` is false. When set, the renew action shows a Toast instead of the dialog.
    var hasUnpaidInvoices by remember { mutableStateOf(false) }
    // Changed only by tapping a stat card; it starts at ALL, so the full list shows first.
    var selectedFilter by remember { mutableStateOf(ServiceFilter.ALL) }
    // The dialog needs both this flag and serviceToRenew; cancelling clears only the flag, and
    // serviceToRenew keeps the last chosen service.
    var showRenewConfirm by remember { mutableStateOf(false) }
    var serviceToRenew by remember { mutableStateOf<JSONObject?>(null) }
    // True while a renewal request is in flight; it disables both dialog buttons and ignores
    // outside dismissal.
    var isRenewing by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Makes the initialServiceId auto-open happen at most once, even when servicesList is replaced
    // later, for example by Retry.
    var initialOpeningHandled by remember { mutableStateOf(false) }

    // Keyed on servicesList, so this runs after every list change. If the id is absent from a
    // load, nothing opens and the flag stays false, so a later load that does contain the id can
    // still open it.
    LaunchedEffect(servicesList) {
        if (servicesList.isNotEmpty() && initialServiceId != null && !initialOpeningHandled) {
            val svc = servicesList.firstOrNull { it.optInt("serviceid") == initialServiceId }
            if (svc != null) {
                // The flag is set before the callbacks so any later run of this effect skips the
                // block.
                initialOpeningHandled = true
                onViewService(svc)
                onInitialServiceOpened()
            }
        }
    }

    // Runs once when the screen enters composition. The services request starts only inside the
    // invoices callback, so hasUnpaidInvoices is settled before any card can offer Renew. The
    // invoice error argument is ignored.
    LaunchedEffect(Unit) {
        isLoading = true
        error = null
        InvoicesApi.loadInvoices(token) { invoices, _ ->
            hasUnpaidInvoices = invoices?.any { it.status == 0 } == true
            ServicesApi.loadServices(token) { services, st, err ->
                if (err != null) {
                    // On error, stats and servicesList keep whatever they held before; only error
                    // changes.
                    error = err
                } else {
                    stats = st
                    // A null list becomes empty, which leads to the "No services available"
                    // branch.
                    servicesList = services ?: emptyList()
                }
                // Cleared in both branches, so the spinner ends on any response.
                isLoading = false
            }
        }
    }

    // Header texts come first, then the optional stats row, then exactly one of the four bodies
    // chosen by the when below.
    Column(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFFF6F8FC), Color(0xFFEAF2FF)))).padding(16.dp)) {
        Text(text = if (lang == "ar") "الخدمات" else "Services", color = MaterialTheme.colorScheme.primary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(text = if (lang == "ar") "جميع خدماتك في مكان واحد" else "All your services in one place", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)

        // The stats row is hidden while loading and when there is nothing to count.
        if (!isLoading && servicesList.isNotEmpty()) {
            // Each count prefers the server value and falls back to a local count, both when stats
            // is null (the elvis operator) and when the key is missing (the optInt default).
            // Example: stats null and five services, three with service_end of 0 or in the future,
            // gives total 5, active 3, expired 2.
            val total = stats?.optInt("total_services", servicesList.size) ?: servicesList.size
            val active = stats?.optInt("active_services", servicesList.count { isServiceActive(it) }) ?: servicesList.count { isServiceActive(it) }
            val expired = stats?.optInt("expired_services", servicesList.count { !isServiceActive(it) }) ?: servicesList.count { !isServiceActive(it) }
            Spacer(Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Tapping a card sets its filter; tapping the already selected card leaves it
                // unchanged.
                ServiceStatsCard(modifier = Modifier.weight(1f), title = if (lang == "ar") "إجمالي الخدمات" else "Total Services", value = total, icon = Icons.Default.Storage, color = Color(0xFF1976D2), isSelected = selectedFilter == ServiceFilter.ALL, onClick = { selectedFilter = ServiceFilter.ALL })
                ServiceStatsCard(modifier = Modifier.weight(1f), title = if (lang == "ar") "خدمات نشطة" else "Active", value = active, icon = Icons.Default.CheckCircle, color = Color(0xFF2E7D32), isSelected = selectedFilter == ServiceFilter.ACTIVE, onClick = { selectedFilter = ServiceFilter.ACTIVE })
                ServiceStatsCard(modifier = Modifier.weight(1f), title = if (lang == "ar") "خدمات منتهية" else "Expired", value = expired, icon = Icons.Default.Warning, color = Color(0xFFC62828), isSelected = selectedFilter == ServiceFilter.EXPIRED, onClick = { selectedFilter = ServiceFilter.EXPIRED })
            }
        }
        Spacer(Modifier.height(20.dp))

        // Branch order matters: loading wins over error, and error wins over an empty list.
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
                    // Retry repeats only the services request; hasUnpaidInvoices keeps the value
                    // from the first load.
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
            // Reached only when not loading, with no error and an empty list.
            servicesList.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Build, null, modifier = Modifier.size(80.dp), tint = Color.Gray)
                    Spacer(Modifier.height(16.dp))
                    Text(if (lang == "ar") "لا توجد خدمات متاحة" else "No services available", color = Color.Gray, fontSize = 18.sp)
                    Text(if (lang == "ar") "سيتم عرض خدماتك هنا" else "Your services will appear here", color = Color.Gray, fontSize = 14.sp)
                }
            }
            else -> {
                // Recomputed only when the list or the filter changes. isServiceActive reads the
                // clock, so a service whose end passes while the screen stays open keeps its
                // bucket until one of those keys changes.
                val filteredList = remember(servicesList, selectedFilter) {
                    when (selectedFilter) {
                        ServiceFilter.ALL -> servicesList
                        ServiceFilter.ACTIVE -> servicesList.filter { isServiceActive(it) }
                        ServiceFilter.EXPIRED -> servicesList.filter { !isServiceActive(it) }
                    }
                }
                // A non-empty list can still filter to nothing, for example ACTIVE when every
                // service has ended.
                if (filteredList.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(text = if (lang == "ar") "لا توجد خدمات تطابق الفلتر" else "No services match this filter", color = Color.Gray)
                    }
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Items are addressed by index with no key, so card state belongs to its
                        // position. ServiceCardEnhanced's countdown effect is keyed on the end
                        // times, so it restarts when a different service moves into a slot.
                        items(filteredList.size) { index ->
                            val service = filteredList[index]
                            ServiceCardEnhanced(
                                service = service, lang = lang,
                                onViewService = { onViewService(service) },
                                onRenewService = {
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

    // The dialog sits outside the Column and overlays whichever body is showing.
    if (showRenewConfirm && serviceToRenew != null) {
        // Outside taps and back presses close the dialog only when no request is running.
        AlertDialog(
            onDismissRequest = { if (!isRenewing) showRenewConfirm = false },
            confirmButton = {
                Button(
                    onClick = {
                        val serviceId = serviceToRenew?.optInt("serviceid", 0) ?: return@Button
                        isRenewing = true
                        ServiceActionsApi.requestRenewal(token, serviceId, object : ServiceActionsApi.ActionCallback {
                            // On success the dialog closes and the server message is shown.
                            // Navigation happens only for a positive invoiceId; 0 or less leaves
                            // the user on this screen.
                            override fun onSuccess(message: String, invoiceId: Int) {
                                isRenewing = false; showRenewConfirm = false
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                if (invoiceId > 0) onNavigateToInvoice(invoiceId)
                            }
                            // On error the dialog stays open, so the user can confirm again or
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
                    // While the request runs, the label is replaced by a small spinner and the
                    // button is disabled.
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

// Which services the list shows; the stat cards pick it.
enum class ServiceFilter { ALL, ACTIVE, EXPIRED }

// ─── Stats Card ───────────────────────────────────────────────────────────────

@Composable
fun ServiceStatsCard(
    modifier: Modifier = Modifier,
    title: String,
    value: Int,
    icon: ImageVector,
    color: Color,
    isSelected: Boolean = false,
    onClick: () -> Unit = {}
) {
    // An unselected card turns the icon and title grey and the number dark grey; only the selected
    // card uses its own color.
    val accentColor = if (isSelected) color else Color.Gray.copy(alpha = 0.5f)
    val textColor = if (isSelected) color else Color.DarkGray
    val bgColor = Color.White

    // Modifier order matters: shadow comes before background so it draws behind the card, and the
    // border draws above the background.
    Box(
        modifier = modifier
            .padding(4.dp)
            .graphicsLayer {
                // graphicsLayer scaling only affects drawing, so a selected card looks 5% larger
                // without changing its weighted width in the Row.
                scaleX = if (isSelected) 1.05f else 1.0f
                scaleY = if (isSelected) 1.05f else 1.0f
            }
            .shadow(
                elevation = if (isSelected) 12.dp else 0.dp,
                shape = RoundedCornerShape(22.dp),
                ambientColor = color.copy(alpha = 0.4f),
                spotColor = color.copy(alpha = 0.4f)
            )
            .background(bgColor, RoundedCornerShape(22.dp))
            .border(width = if (isSelected) 2.dp else 0.dp, color = if (isSelected) color else Color.Transparent, shape = RoundedCornerShape(22.dp))
            .clickable(onClick = onClick)
            .clip(RoundedCornerShape(22.dp))
    ) {
        // Fills the card's width so the centered icon, number and title line up inside the
        // weighted slot.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = accentColor
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Shows the count as given; the caller has already chosen between the server value and
            // the local count.
            Text(
                text = value.toString(),
                color = textColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold
            )
            // Limited to one line, so long titles are cut off rather than making the cards uneven
            // in height.
            Text(
                text = title,
                color = accentColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

// ─── Helpers ──────────────────────────────────────────────────────────────────

// "service_end" is a Unix time in seconds; 0 means the service has no end date.
fun isServiceActive(service: JSONObject): Boolean {
    // A missing key gives 0, which counts as active.
    val endDate = service.optLong("service_end", 0L)
    val currentSeconds = System.currentTimeMillis() / 1000
    // Examples: end 0 → active; end one second after now → active; end equal to now → not active.
    // ServiceCardEnhanced marks a card expired only when end < now, so at that exact second the
    // filter and the card badge disagree.
    return endDate == 0L || endDate > currentSeconds
}

/**
 * Checks run in the listed order and the first matching substring wins; Arabic letters have no
 * case, so ignoreCase changes nothing for these keys. Any title with no match gets the Build icon.
 */
fun getServiceIconFromTitle(sectionTitle: String): ImageVector = when {
    sectionTitle.contains("استضافة", ignoreCase = true) -> Icons.Default.Storage
    sectionTitle.contains("سكريبت", ignoreCase = true)  -> Icons.Default.Code
    sectionTitle.contains("نطاق", ignoreCase = true)    -> Icons.Default.Language
    sectionTitle.contains("تصميم", ignoreCase = true)   -> Icons.Default.DesignServices
    sectionTitle.contains("تسويق", ignoreCase = true)   -> Icons.Default.TrendingUp
    else                                                 -> Icons.Default.Build
}

/**
 * Uses the same keys in the same order as getServiceIconFromTitle, so the icon and color always
 * come from matching branches; keep the two lists aligned when adding a key.
 */
fun getServiceIconColorFromTitle(sectionTitle: String): Color = when {
    sectionTitle.contains("استضافة", ignoreCase = true) -> Color(0xFF1976D2)
    sectionTitle.contains("سكريبت", ignoreCase = true)  -> Color(0xFF9C27B0)
    sectionTitle.contains("نطاق", ignoreCase = true)    -> Color(0xFF4CAF50)
    sectionTitle.contains("تصميم", ignoreCase = true)   -> Color(0xFFFF9800)
    sectionTitle.contains("تسويق", ignoreCase = true)   -> Color(0xFFE91E63)
    else                                                 -> Color(0xFF607D8B)
}

// ==================== SERVICE CARD COMPONENT ====================

@Composable
fun ServiceCardEnhanced(
    service: JSONObject,
    lang: String,
    onViewService: () -> Unit,
    onRenewService: () -> Unit
) {
    // Empty text, and the literal text "null" that optString can return for a JSON null, both fall
    // back to the localized placeholder name.
    val serviceName = service.optString("service_name", "").takeIf { it.isNotEmpty() && it != "null" }
        ?: if (lang == "ar") "خدمة غير مسماة" else "Unnamed Service"

    val serviceSite = service.optString("service_site", "").takeIf { it.isNotEmpty() && it != "null" && it != "http://" } ?: ""
    // The fallback label is used only when the key is missing; the result drives both the icon and
    // its color.
    val sectionTitle = service.optString("section_title", if (lang == "ar") "خدمة" else "Service")
    val serviceIcon = getServiceIconFromTitle(sectionTitle)
    val serviceIconColor = getServiceIconColorFromTitle(sectionTitle)

    // End times are Unix seconds, with 0 meaning no end; they feed both the status badge and the
    // countdown effect.
    val serviceEnd = service.optLong("service_end", 0)
    val serviceSupportEnd = service.optLong("service_support_end", 0)
    val serviceStatus = service.optInt("service_status", 0)

    val currentTime = System.currentTimeMillis() / 1000
    // An end of 0 never expires, and the comparison is strict.
    val isExpired = serviceEnd != 0L && serviceEnd < currentTime
    // A support end of 0 means unlimited support.
    val isSupportValid = serviceSupportEnd == 0L || serviceSupportEnd > currentTime

    // Expiry outranks service_status: a service with status 1 that ended yesterday shows red
    // "Expired". Any status other than 1 shows orange "Inactive".
    val statusColor = when {
        isExpired -> Color(0xFFE53935)
        serviceStatus == 1 -> Color(0xFF2E7D32)
        else -> Color(0xFFFF9800)
    }
    val statusText = when {
        isExpired -> if (lang == "ar") "منتهية" else "Expired"
        serviceStatus == 1 -> if (lang == "ar") "نشطة" else "Active"
        else -> if (lang == "ar") "غير نشطة" else "Inactive"
    }

    // Both labels start empty and are filled on the effect's first pass, before its first delay.
    var remainingTime by remember { mutableStateOf("") }
    var remainingSupportTime by remember { mutableStateOf("") }

    // Refresh both countdown labels once a minute.
    LaunchedEffect(serviceEnd, serviceSupportEnd, lang) {
        // The loop runs until the effect is cancelled, which happens when the card leaves
        // composition or either end time or the language changes.
        while (true) {
            // Integer division rounds down: diff 59 → "0 min", 7199 → "1 hours", 90000 → "1 days".
            // With serviceEnd 0 the label reads Expired, but the remaining-time row is hidden in
            // that case.
            val diff = serviceEnd - (System.currentTimeMillis() / 1000)
            remainingTime = when {
                diff <= 0 -> if (lang == "ar") "منتهية" else "Expired"
                diff < 3600 -> "${diff / 60} ${if (lang == "ar") "دقيقة" else "min"}"
                diff < 86400 -> "${diff / 3600} ${if (lang == "ar") "ساعة" else "hours"}"
                else -> "${diff / 86400} ${if (lang == "ar") "يوم" else "days"}"
            }

            val supportDiff = serviceSupportEnd - (System.currentTimeMillis() / 1000)
            // The 0 check must come first, because supportDiff for 0 is negative and would
            // otherwise read as expired.
            remainingSupportTime = when {
                serviceSupportEnd == 0L -> if (lang == "ar") "غير محدد" else "Unlimited"
                supportDiff <= 0 -> if (lang == "ar") "منتهي" else "Expired"
                supportDiff < 3600 -> "${supportDiff / 60} ${if (lang == "ar") "دقيقة" else "min"}"
                supportDiff < 86400 -> "${supportDiff / 3600} ${if (lang == "ar") "ساعة" else "hours"}"
                else -> "${supportDiff / 86400} ${if (lang == "ar") "يوم" else "days"}"
            }

            // A 60-second step is enough because the finest unit shown is minutes.
            delay(60000)
        }
    }

    // Built on each composition with the device locale. Seconds are multiplied by 1000 because
    // Date takes milliseconds, and an end of 0 or less leaves endDate empty, which hides the date
    // row.
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    val endDate = if (serviceEnd > 0) dateFormat.format(Date(serviceEnd * 1000)) else ""
    // True only when sectionid equals 2; a missing key gives 0 and therefore false.
    val isHosting = service.optInt("sectionid", 0) == 2

    // Tapping anywhere on the card and tapping the View button both call onViewService.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onViewService),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the name column shrink, with ellipsis, so the status badge keeps
                // its full width.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier.size(52.dp).background(serviceIconColor.copy(alpha = 0.1f), RoundedCornerShape(14.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(serviceIcon, contentDescription = null, modifier = Modifier.size(28.dp), tint = serviceIconColor)
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(text = serviceName, fontWeight = FontWeight.Bold, fontSize = 16.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        Text(text = sectionTitle, color = serviceIconColor, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                }
                // The tinted badge uses the same statusColor as its text, at 10% alpha.
                Surface(shape = RoundedCornerShape(20.dp), color = statusColor.copy(alpha = 0.1f)) {
                    Text(
                        text = statusText,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        color = statusColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Site & dates
            if (serviceSite.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(Icons.Default.Language, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.Gray)
                    Spacer(Modifier.width(6.dp))
                    Text(text = serviceSite, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
                Spacer(Modifier.height(8.dp))
            }
            if (endDate.isNotEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(Icons.Default.DateRange, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.Gray)
                    Spacer(Modifier.width(6.dp))
                    Text(text = "${if (lang == "ar") "ينتهي في" else "Expires on"}: $endDate", color = Color.Gray, fontSize = 12.sp)
                }
                Spacer(Modifier.height(4.dp))
            }

            // Remaining time
            if (!isExpired && serviceEnd != 0L) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text("⏳", fontSize = 12.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = "${if (lang == "ar") "المتبقي: " else "Remaining: "}${remainingTime}",
                        color = Color(0xFFFF9800),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            // Shown only when a support end is set. The icon color and wording come from
            // isSupportValid, computed at composition, while the countdown text comes from the
            // timer.
            if (serviceSupportEnd > 0) {
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Icon(
                        Icons.Default.SupportAgent,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (isSupportValid) Color(0xFF4CAF50) else Color(0xFFE53935)
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = if (isSupportValid) "${if (lang == "ar") "الدعم متبقي: " else "Support left: "}${remainingSupportTime}"
                        else (if (lang == "ar") "الدعم منتهي" else "Support expired"),
                        color = if (isSupportValid) Color(0xFF4CAF50) else Color(0xFFE53935),
                        fontSize = 12.sp
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Action buttons
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The View button takes its section's color, matching the header icon.
                Button(onClick = onViewService, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = serviceIconColor)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                        Icon(Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(text = if (lang == "ar") "عرض" else "View",
    fontSize = 13.sp, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
                    }
                }
                // Renew appears only for sectionid 2 services that are not expired. A service with
                // no end date counts as not expired, so it also gets the button.
                if (!isExpired && isHosting) {
                    Button(onClick = onRenewService, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                            Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp))
                            Text(text = if (lang == "ar") "تجديد" else "Renew",
    fontSize = 13.sp, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}
