/*
 * Supplies the back button label: Arabic text when lang is exactly "ar", and English for any other
 * value, including "AR" or an empty string.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope

private class BackButtonLabel(
    private val lang: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        Text(if (lang == "ar") "عودة" else "Back")
    }
}
