package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Arabic only when lang is exactly "ar", otherwise English.
 */
@Composable
internal fun RowScope.CancelButtonContent(lang: String) {
    Text(if (lang == "ar") "إلغاء" else "Cancel")
}
