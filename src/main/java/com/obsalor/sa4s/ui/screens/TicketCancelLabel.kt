/*
 * Builds the cancel button's row content: Arabic text when lang is "ar", English otherwise.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private fun ticketCancelLabel(lang: String): @Composable RowScope.() -> Unit = {
    Text(if (lang == "ar") "إلغاء" else "Cancel")
}
