/*
 * Bold screen title, in Arabic when lang is "ar" and in English for any other value.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun TicketDetailTitle(lang: String) {
    Text(
        if (lang == "ar") "تفاصيل التذكرة" else "Ticket Details",
        fontWeight = FontWeight.Bold
    )
}
