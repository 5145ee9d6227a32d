/*
 * Supplies row content for a service heading: an icon, a gap, then a bold label in Arabic or
 * English.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DesignServices
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ServiceLabel(private val lang: String) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // A null content description leaves the icon out of accessibility announcements, since the
        // text beside it names the section.
        Icon(
            Icons.Default.DesignServices,
            null,
            modifier = Modifier.size(18.dp)
        )
        // This spacer alone sets the gap, because the RowScope parameter is never used for
        // arrangement.
        Spacer(Modifier.width(8.dp))
        // Only "ar" gets the Arabic label, and every other code shows English.
        Text(if (lang == "ar") "الخدمة" else "Service", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
