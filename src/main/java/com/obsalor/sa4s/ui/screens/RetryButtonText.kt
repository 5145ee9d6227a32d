/*
 * Shows the retry label in Arabic only when lang is exactly "ar", otherwise in English.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.RetryButtonText(lang: String) {
    Text(
        text = if (lang == "ar") "إعادة المحاولة" else "Retry"
    )
}
