package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Arabic only when lang is exactly "ar", otherwise English.
 */
@Composable
internal fun RowScope.CancelButtonContent(lang: String) {
    Text(if (lang == "ar") "إلغاء" else "Cancel")
}

/**
 * Cancel-and-close button label, Arabic when lang is "ar" and English for any other value.
 */
internal class CancelAndCloseButtonContent(private val lang: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = if (lang == "ar") "إلغاء وإغلاق" else "Cancel & Close",
            color = Color.Gray
        )
    }
}
