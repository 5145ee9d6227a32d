/*
 * Builds the cancel label for the delete-all dialog, in Arabic only when lang equals "ar".
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DismissDeleteAllButtonLabel(private val lang: String) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val text = if (lang == "ar") "إلغاء" else "Cancel"
        Text(text)
    }
}
