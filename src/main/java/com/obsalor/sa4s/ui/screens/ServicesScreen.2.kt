package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.DesignServices
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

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
    // Unselected cards grey the icon and title, but the value stays readable in dark grey.
    val accentColor = if (isSelected) color else Color.Gray.copy(alpha = 0.5f)
    val textColor = if (isSelected) color else Color.DarkGray
    val bgColor = Color.White

    Box(
        modifier = modifier
            .padding(4.dp)
            .graphicsLayer {
                // Scaling in graphicsLayer changes only drawing, not measured size, so neighbours
                // never shift. The 4dp padding absorbs the growth: a 100dp card draws at 105dp,
                // spilling 2.5dp per side.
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
            Text(
                text = value.toString(),
                color = textColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold
            )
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
    // A missing or non-numeric "service_end" also yields 0, so such a service counts as active.
    val endDate = service.optLong("service_end", 0L)
    val currentSeconds = System.currentTimeMillis() / 1000
    // An end equal to the current second counts as ended. For example, end 500 with now 500 is
    // inactive, while end 501 is active.
    return endDate == 0L || endDate > currentSeconds
}

/**
 * The first matching keyword wins, so a title containing several keywords takes the earliest
 * branch. Keep this order identical to getServiceIconColorFromTitle so icon and colour agree.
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
 * Branch order must match getServiceIconFromTitle, or a title could get one section's icon with
 * another's colour.
 */
fun getServiceIconColorFromTitle(sectionTitle: String): Color = when {
    sectionTitle.contains("استضافة", ignoreCase = true) -> Color(0xFF1976D2)
    sectionTitle.contains("سكريبت", ignoreCase = true)  -> Color(0xFF9C27B0)
    sectionTitle.contains("نطاق", ignoreCase = true)    -> Color(0xFF4CAF50)
    sectionTitle.contains("تصميم", ignoreCase = true)   -> Color(0xFFFF9800)
    sectionTitle.contains("تسويق", ignoreCase = true)   -> Color(0xFFE91E63)
    else                                                 -> Color(0xFF607D8B)
}
