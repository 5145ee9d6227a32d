package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ==================== SERVICE CARD COMPONENT ====================

@Composable
fun ServiceCardEnhanced(
    service: JSONObject,
    lang: String,
    onViewService: () -> Unit,
    onRenewService: () -> Unit
) {
    // Both an empty value and the literal text "null" fall back to the localized placeholder, so
    // the title is never blank.
    val serviceName = service.optString("service_name", "").takeIf { it.isNotEmpty() && it != "null" }
        ?: if (lang == "ar") "خدمة غير مسماة" else "Unnamed Service"

    val serviceSite = service.optString("service_site", "").takeIf { it.isNotEmpty() && it != "null" && it != "http://" } ?: ""
    // This default applies only when the key is absent. A present empty or "null" value is shown
    // as is.
    val sectionTitle = service.optString("section_title", if (lang == "ar") "خدمة" else "Service")
    val serviceIcon = getServiceIconFromTitle(sectionTitle)
    val serviceIconColor = getServiceIconColorFromTitle(sectionTitle)

    val serviceEnd = service.optLong("service_end", 0)
    val serviceSupportEnd = service.optLong("service_support_end", 0)
    val serviceStatus = service.optInt("service_status", 0)

    // All service timestamps are epoch seconds, so the clock is converted from milliseconds before
    // comparing.
    val currentTime = System.currentTimeMillis() / 1000
    // Zero means no end date, so such a service is never expired. This flag is recomputed only on
    // recomposition, not by the minute timer.
    val isExpired = serviceEnd != 0L && serviceEnd < currentTime
    // Zero support end counts as valid support with no limit.
    val isSupportValid = serviceSupportEnd == 0L || serviceSupportEnd > currentTime

    // Expiry overrides status, so an expired service with status 1 still shows red.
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

    // Both labels are empty on the first frame until the effect below fills them.
    var remainingTime by remember { mutableStateOf("") }
    var remainingSupportTime by remember { mutableStateOf("") }

    // Refresh both countdown labels once a minute.
    LaunchedEffect(serviceEnd, serviceSupportEnd) {
        // The loop runs until the effect is cancelled, which happens when the card leaves
        // composition or either end time changes.
        while (true) {
            val diff = serviceEnd - (System.currentTimeMillis() / 1000)
            remainingTime = when {
                diff <= 0 -> if (lang == "ar") "منتهية" else "Expired"
                // Integer division truncates. For example, 7199 s gives "1 hours", 90000 s gives
                // "1 days", and 59 s gives "0 min".
                diff < 3600 -> "${diff / 60} ${if (lang == "ar") "دقيقة" else "min"}"
                diff < 86400 -> "${diff / 3600} ${if (lang == "ar") "ساعة" else "hours"}"
                else -> "${diff / 86400} ${if (lang == "ar") "يوم" else "days"}"
            }

            val supportDiff = serviceSupportEnd - (System.currentTimeMillis() / 1000)
            remainingSupportTime = when {
                // Zero is checked first because the raw difference would be negative and read as
                // expired.
                serviceSupportEnd == 0L -> if (lang == "ar") "غير محدد" else "Unlimited"
                supportDiff <= 0 -> if (lang == "ar") "منتهي" else "Expired"
                supportDiff < 3600 -> "${supportDiff / 60} ${if (lang == "ar") "دقيقة" else "min"}"
                supportDiff < 86400 -> "${supportDiff / 3600} ${if (lang == "ar") "ساعة" else "hours"}"
                else -> "${supportDiff / 86400} ${if (lang == "ar") "يوم" else "days"}"
            }

            // Labels have minute resolution, so a one-minute tick is enough.
            delay(60000)
        }
    }

    // Dates use the device's default locale and time zone. Date expects milliseconds, hence the
    // ×1000.
    val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    val endDate = if (serviceEnd > 0) dateFormat.format(Date(serviceEnd * 1000)) else ""
    // Only section 2 counts as hosting, and only hosting offers renewal.
    val isHosting = service.optInt("sectionid", 0) == 2

    // Tapping anywhere on the card does the same as the View button.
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
                // The weight lets the name column shrink and ellipsize so the status chip keeps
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
            // With a zero support end the whole support row is hidden.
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
                Button(onClick = onViewService, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = serviceIconColor)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                        Icon(Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(text = if (lang == "ar") "عرض" else "View",
    fontSize = 13.sp, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
                    }
                }
                // Renew appears only for unexpired hosting. Otherwise View, having the only
                // weight, fills the row.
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
