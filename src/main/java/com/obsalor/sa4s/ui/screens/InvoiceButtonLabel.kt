/*
 * Supplies a button's content: a long-receipt icon, an 8dp gap and a bold label, which is Arabic
 * when lang is exactly "ar" and English otherwise. No color is set here, so both the icon and the
 * text take the content color supplied by the enclosing component.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.InvoiceButtonLabel(
    lang: String
) {
    Icon(
        imageVector = Icons.Default.ReceiptLong,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )

    Spacer(Modifier.width(8.dp))

    Text(
        text = if (lang == "ar") "الفاتورة" else "Invoice",
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
