/*
 * Supplies a button's row content with a small 10 sp "Mark as read" label. The label is Arabic
 * when lang is exactly "ar" and English for any other value.
 */
package com.obsalor.sa4s.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

private class MarkAsReadContent(
    private val lang: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = if (lang == "ar") "تحديد كمقروء" else "Mark as read",
            fontSize = 10.sp
        )
    }
}
