/*
 * Renders a button label composable for a RowScope, showing Arabic text only when lang is exactly
 * "ar", otherwise English.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class DashboardScreenCancelButton(private val lang: String) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (lang == "ar") "إلغاء" else "Cancel")
    }
}
