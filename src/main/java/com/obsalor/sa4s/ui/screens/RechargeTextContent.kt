/*
 * Draws a small bold recharge label, in Arabic only when lang is exactly "ar" and in English for
 * every other value.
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
internal fun RechargeTextContent(lang: String) {
    // The text color is a fixed ARGB value, not a theme color, so it stays the same in any theme.
    Text(
        text = if (lang == "ar") "شحن رصيد" else "Recharge",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color(0xFF1976D2),
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold
    )
}
