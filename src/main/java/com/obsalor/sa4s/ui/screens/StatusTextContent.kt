/*
 * Draws status text in bold at 10sp with padding; it picks no wording or color itself, so callers
 * supply both.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun StatusTextContent(statusText: String, statusColor: Color) {
    Text(
        text = statusText,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = statusColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
