/*
 * Composable button label that shows the Arabic delete text when lang is exactly "ar" and English
 * for any other value; the RowScope argument is unused.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DeleteButtonLabel(
    private val lang: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(if (lang == "ar") "حذف" else "Delete")
    }
}
