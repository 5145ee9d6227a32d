/*
 * Placeholder for the optional feedback field: Arabic when lang is "ar", English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private fun ticketFeedbackPlaceholder(lang: String): @Composable () -> Unit = {
    Text(if (lang == "ar") "ملاحظات إضافية (اختياري)..." else "Additional feedback (optional)...")
}
