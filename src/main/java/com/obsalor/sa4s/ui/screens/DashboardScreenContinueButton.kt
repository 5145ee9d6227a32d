/*
 * Renders a bold button label composable for a RowScope; the Arabic text appears only when lang
 * equals "ar", any other value gives English.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

private class DashboardScreenContinueButton(private val lang: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (lang == "ar") "استمرار" else "Continue", fontWeight = FontWeight.Bold)
    }
}
