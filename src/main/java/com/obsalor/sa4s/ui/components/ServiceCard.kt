/*
 * Draws a tappable card for one service record read from a JSONObject, with Arabic text when lang
 * is "ar" and English otherwise. Blank or missing JSON fields fall back to localized placeholder
 * text. The card reads service_end as epoch seconds to choose an Active or Expired badge. A
 * coroutine refreshes a remaining-time label once a minute. Tapping the card or its button calls
 * the same onViewService callback.
 */
package com.obsalor.sa4s.ui.components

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
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Storage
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

// Fixed constants
private const val ServiceCardRadius = 16
/**
 * Plain integers that become dp only at their use sites, for example ServiceIconSize.dp for the 48
 * dp icon box.
 */
private const val ServiceIconSize = 48
private const val ButtonRadius = 12

@Composable
fun ServiceCard(
    service: JSONObject,
    lang: String,
    onViewService: () -> Unit
) {
    // Service data
    val serviceName = when {
        // optString returns "" for a missing key, and the text "null" is also treated as absent,
        // so either case shows the localized placeholder.
        service.optString("service_name", "").isNotEmpty() 
            && service.optString("service_name", "") != "null" 
            -> service.optString("service_name", "")
        lang == "ar" -> "خدمة غير مسماة"
        else -> "Unnamed Service"
    }
    
    val serviceSite = when {
        service.optString("service_site", "").isNotEmpty()
            && service.optString("service_site", "") != "null"
            && service.optString("service_site", "") != "http://"
            -> service.optString("service_site", "")
        else -> ""
    }
    
    // The resolved type, including the "General"/"عام" fallback, is what the icon choice below
    // tests.
    val serviceType = when {
        service.optString("service_type", "").isNotEmpty()
            && service.optString("service_type", "") != "null"
            -> service.optString("service_type", "")
        lang == "ar" -> "عام"
        else -> "General"
    }
    
    // Shown in gray under the name, so the card always has a second line of text.
    val sectionTitle = when {
        service.optString("section_title", "").isNotEmpty()
            && service.optString("section_title", "") != "null"
            -> service.optString("section_title", "")
        lang == "ar" -> "بدون قسم"
        else -> "No Section"
    }
    
    // Status logic from service_end
    val serviceEnd = service.optLong("service_end", 0L)
    // service_end is treated as Unix seconds, so the millisecond clock is divided by 1000 before
    // comparing.
    val now = System.currentTimeMillis() / 1000
    // A service_end of 0 (or a missing key) means no end date, so the card is never expired. For
    // example, end 1000 with now 2000 is expired, but end 0 is always Active.
    val isExpired = serviceEnd != 0L && serviceEnd < now
    
    // Red for expired and green for active; the badge background uses the same colour at 10%
    // alpha.
    val statusColor = if (isExpired) Color(0xFFE53935) else Color(0xFF2E7D32)
    // The lang check comes after isExpired so that each of the four state and language pairs gets
    // its own label.
    val statusText = when {
        isExpired && lang == "ar" -> "منتهية"
        isExpired -> "Expired"
        lang == "ar" -> "نشطة"
        else -> "Active"
    }
    
    // Service type icon
    val typeIcon = when {
        // The checks run in order, case-insensitively, on substrings. A type such as "Domain
        // Hosting" matches "hosting" first and gets the storage icon, and anything unmatched gets
        // the build icon.
        serviceType.contains("hosting", ignoreCase = true) -> Icons.Default.Storage
        serviceType.contains("domain", ignoreCase = true) -> Icons.Default.Language
        serviceType.contains("script", ignoreCase = true) -> Icons.Default.Code
        else -> Icons.Default.Build
    }
    
    // Calculate remaining time
    var remainingTime by remember { mutableStateOf("") }
    // The loop is keyed on serviceEnd and lang, so a change of language restarts it with the new
    // text; it is cancelled when the card leaves composition or a key changes.
    LaunchedEffect(serviceEnd, lang) {
        // The loop never ends on its own; LaunchedEffect cancels it at delay() when the card
        // leaves composition or a key changes.
        while (true) {
            // The clock is read again on every pass because now, above, is fixed at composition
            // time.
            val nowTime = System.currentTimeMillis() / 1000
            // When serviceEnd is 0, diff is negative and the label becomes "Expired", but the
            // remaining-time row is not shown in that case.
            val diff = serviceEnd - nowTime
            
            // Integer division truncates. For example, diff 3599 gives "59 min", 5400 gives "1
            // hours", 86399 gives "23 hours", and 90000 gives "1 days".
            remainingTime = if (diff <= 0) {
                if (lang == "ar") "منتهية" else "Expired"
            } else if (diff < 3600) {
                "${diff / 60}${if (lang == "ar") " دقيقة" else " min"}"
            } else if (diff < 86400) {
                "${diff / 3600}${if (lang == "ar") " ساعة" else " hours"}"
            } else {
                "${diff / 86400}${if (lang == "ar") " يوم" else " days"}"
            }
            
            // Update every 60 seconds
            delay(60000)
        }
    }
    
    // The whole card is clickable and also invokes onViewService, so a tap anywhere opens the
    // service, not just a tap on the button.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onViewService() },
        shape = RoundedCornerShape(ServiceCardRadius.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // A single 16 dp inner padding spaces every row from the card edge.
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // Header with name and status
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and text group sits on the left, and the SpaceBetween in the parent row
                // pushes the status badge to the far edge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Service icon
                    Box(
                        modifier = Modifier
                            .size(ServiceIconSize.dp)
                            .background(
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                                shape = RoundedCornerShape(12.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The 28 dp icon is centred in the 48 dp tinted box.
                        Icon(
                            imageVector = typeIcon,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                    
                    Spacer(Modifier.width(12.dp))
                    
                    // Both text lines are limited to one line with an ellipsis, so long names
                    // cannot push the badge off the row.
                    Column {
                        Text(
                            text = serviceName,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Text(
                            text = sectionTitle,
                            color = Color.Gray,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                
                // Status badge
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = statusColor.copy(alpha = 0.1f)
                ) {
                    // Colour and text come from isExpired, which is computed once per composition
                    // of this function.
                    Text(
                        text = statusText,
                        color = statusColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
            }
            
            Spacer(Modifier.height(12.dp))
            
            // Domain/Site info
            if (serviceSite.isNotEmpty()) {
                // This row appears only when serviceSite survived the filters above.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.Language,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color.Gray
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = serviceSite,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // This spacer is inside the if block, so the gap goes away when there is no site.
                Spacer(Modifier.height(8.dp))
            }
            
            // Remaining time
            if (serviceEnd != 0L && !isExpired) {
                // This row is drawn only for a set, unexpired end date, so the "Expired" text the
                // loop can produce is normally not shown here.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The hourglass marks the countdown, and the label after it starts empty until
                    // the first loop pass sets it.
                    Text(text = "⏳", fontSize = 12.sp)
                    Spacer(Modifier.width(4.dp))
                    // The prefix is localized here, while the unit inside remainingTime is
                    // localized by the loop.
                    Text(
                        text = if (lang == "ar") "المتبقي: $remainingTime" else "Remaining: $remainingTime",
                        color = Color(0xFFFF9800),
                        fontSize = 12.sp
                    )
                }
                // Like the site spacer, this one is inside the condition, which keeps the gap
                // above the button consistent.
                Spacer(Modifier.height(12.dp))
            }
            
            // View Service button
            Button(
                onClick = onViewService,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(ButtonRadius.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                // The button label is localized by the same lang check as the rest of the card,
                // and the button's onClick reuses the card's callback.
                Text(
                    text = if (lang == "ar") "عرض الخدمة" else "View Service",
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
        }
    }
}
