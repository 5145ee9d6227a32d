/*
 * Lays out the inside of a close button's row: a small close icon, a 4dp gap, then a 13sp label
 * chosen by language.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.CloseButtonContent(lang: String) {
    // The description is null because the label next to it already names the action.
    Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(4.dp))
    // Arabic only when lang equals "ar"; every other code falls back to English.
    Text(
        if (lang == "ar") "إغلاق" else "Close",
        fontSize = 13.sp
    )
}
