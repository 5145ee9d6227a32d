/*
 * Renders the linked-service block of a ticket detail screen, where a public composable wraps a
 * private row in a white rounded card. The row reads the ticket from shared MutableState on every
 * access. It picks an icon from the service type, shows the service name, an optional expiry date
 * with a days-left badge, and a button that opens the service site in a browser. Labels switch to
 * Arabic only when lang equals "ar". Because ticket.value and serviceName are dereferenced with
 * !!, callers must compose this only after the ticket has loaded and has a service name.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import com.obsalor.sa4s.data.api.TicketDetail
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun ColumnScope.ServiceDetailsSection(ticket: MutableState<TicketDetail?>, lang: String, context: Context) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The match is case-insensitive, and hosting is tested first, so a type containing both
        // words gets the Storage icon. A null or unmatched type falls through to Build.
        val serviceIcon = when {
            ticket.value!!.serviceType?.contains("hosting", true) == true -> Icons.Default.Storage
            ticket.value!!.serviceType?.contains("domain", true) == true -> Icons.Default.Language
            else -> Icons.Default.Build
        }
        // A 48dp rounded tile sits behind the icon, using the accent color at 15% alpha.
        Box(
            modifier = Modifier.size(48.dp)
                .background(Color(0xFF4CAF50).copy(alpha = 0.15f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(serviceIcon, null, modifier = Modifier.size(28.dp), tint = Color(0xFF4CAF50))
        }
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) gives the text column all remaining width, which pushes the optional site
        // button to the row's end.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(if(lang == "ar") "الخدمة المرتبطة" else "Linked Service", color = Color(0xFF4CAF50), fontSize = 12.sp, fontWeight = FontWeight.Medium)
            // This throws if serviceName is null.
            Text(ticket.value!!.serviceName!!, fontSize = 16.sp, fontWeight = FontWeight.Bold)

            // serviceEndDate is treated as Unix seconds. A null, zero or negative value hides the
            // whole expiry block.
            if (ticket.value!!.serviceEndDate != null && ticket.value!!.serviceEndDate!! > 0) {
                // Multiplying by 1000L converts seconds to milliseconds in Long arithmetic, so
                // large second counts do not overflow Int.
                val expiryDate = Date(ticket.value!!.serviceEndDate!! * 1000L)
                val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                val now = System.currentTimeMillis()
                // Whole days are measured from now. For example, an end 10 days and 5 hours ahead
                // gives 10. Division truncates toward zero, so anything within one day either side
                // of now, such as 20 hours past, gives 0.
                val daysRemaining = (((ticket.value!!.serviceEndDate!! * 1000L) - now) / (1000 * 60 * 60 * 24)).toInt()
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "${if(lang == "ar") "تاريخ الانتهاء" else "Expiry Date"}: ${sdf.format(expiryDate)}",
                        color = Color.Gray,
                        fontSize = 11.sp
                    )
                    // Badges are chosen as follows: more than 30 days is the normal accent, 1 to
                    // 30 days is a warning, exactly 0 days is "today", and any negative value is
                    // "Expired".
                    val (statusText, statusColor) = when {
                        daysRemaining > 30 -> (if (lang == "ar") "متبقي $daysRemaining يوم" else "$daysRemaining days left") to Color(0xFF4CAF50)
                        daysRemaining in (1..30) -> (if (lang == "ar") "متبقي $daysRemaining يوم" else "$daysRemaining days left") to Color(0xFFFF9800)
                        daysRemaining == 0 -> (if (lang == "ar") "ينتهي اليوم" else "Expires today") to Color(0xFFE53935)
                        else -> (if (lang == "ar") "منتهية" else "Expired") to Color(0xFFD32F2F)
                    }

                    // The badge background is the status color at 10% alpha, behind the same
                    // colored text.
                    Surface(
                        modifier = Modifier.padding(top = 4.dp),
                        shape = RoundedCornerShape(4.dp),
                        color = statusColor.copy(alpha = 0.1f)
                    ) {
                        Text(
                            text = statusText,
                            color = statusColor,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                        )
                    }
                }
            }
        }

        // Site Link
        if (!ticket.value!!.serviceSite.isNullOrEmpty()) {
            // The button appears only when serviceSite is non-null and non-empty.
            IconButton(
                onClick = {
                    try {
                        // The site string is parsed as given. Any exception from building or
                        // starting the intent, such as no activity able to handle it, is
                        // swallowed, so the tap simply does nothing.
                        val browserIntent = Intent(Intent.ACTION_VIEW, ticket.value!!.serviceSite!!.toUri())
                        context.startActivity(browserIntent)
                    } catch (_: Exception) {
                    }
                },
                content = {
                    Icon(
                        Icons.Default.Language,
                        contentDescription = null,
                        tint = Color(0xFF4CAF50),
                        modifier = Modifier.size(32.dp)
                    )
                }
            )
        }
    }
}

/** Linked-service item of the ticket detail list, on a white card like the header. */
@Composable
internal fun TicketDetailServiceItem(ticket: MutableState<TicketDetail?>, lang: String, context: Context) {
    // The white container matches the header card. The same MutableState is passed through, so
    // this item recomposes when the ticket changes.
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        ServiceDetailsSection(ticket, lang, context)
    }
}
