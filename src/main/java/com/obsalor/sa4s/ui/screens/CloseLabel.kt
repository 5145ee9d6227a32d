/*
 * Supplies row content, usable wherever a RowScope composable lambda is expected, that renders a
 * localized close caption.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class CloseLabel(private val lang: String) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // Any language code other than "ar" falls back to English.
        Text(if (lang == "ar") "إغلاق" else "Close", fontWeight = FontWeight.Medium)
    }
}
