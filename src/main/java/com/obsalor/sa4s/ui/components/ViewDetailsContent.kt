/*
 * Supplies a button's row content with a single 14 sp View Details label. The label is Arabic when
 * lang is exactly "ar" and English for any other value.
 */
package com.obsalor.sa4s.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

private class ViewDetailsContent(
    private val lang: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = if (lang == "ar") "عرض التفاصيل" else "View Details",
            fontSize = 14.sp
        )
    }
}
