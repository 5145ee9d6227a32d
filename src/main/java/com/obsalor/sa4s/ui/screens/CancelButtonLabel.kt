/*
 * Composable button label that shows the Arabic cancel text only when lang is exactly "ar" and
 * English otherwise, in the given color.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Cancel label for dialog buttons; the renewal dialog passes Color.Gray. */
internal class CancelButtonLabel(
    private val lang: String,
    private val color: Color = Color.Unspecified
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The default Color.Unspecified lets Text use its usual themed content color.
        Text(if (lang == "ar") "إلغاء" else "Cancel", color = color)
    }
}
