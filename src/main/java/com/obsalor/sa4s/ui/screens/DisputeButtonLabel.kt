/*
 * Supplies the content for a dispute button: a white gavel icon, a 10dp gap, then bold white label
 * text. The label is Arabic when lang is exactly "ar" and English otherwise. The RowScope receiver
 * limits it to Row-scoped slots such as a button's content lambda.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.DisputeButtonLabel(
    lang: String
) {
    // With contentDescription set to null, accessibility services skip the icon and read only the
    // label text.
    Icon(
        imageVector = Icons.Default.Gavel,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = Color.White
    )

    Spacer(Modifier.width(10.dp))

    Text(
        text = if (lang == "ar") "تقديم اعتراض مالي" else "Financial Dispute",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}
