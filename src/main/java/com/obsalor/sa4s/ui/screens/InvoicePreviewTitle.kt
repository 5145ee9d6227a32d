/*
 * Gives the preview title, Arabic when lang is "ar", otherwise English.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun InvoicePreviewTitle(lang: String) {
    Text(text = if (lang == "ar") "معاينة الفاتورة" else "Invoice Preview")
}
