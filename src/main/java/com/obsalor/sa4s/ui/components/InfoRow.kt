package com.obsalor.sa4s.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.sa4s.ui.screens.openSite

/**
 * One "label: value" line of a details card. With isLink the value is drawn as a link and opens
 * in the browser (openSite adds "http://" when the value has no scheme); "-" or a blank value is
 * not a link.
 */
@Composable
fun InfoRow(label: String, value: String, valueColor: Color = Color.Unspecified, isLink: Boolean = false) {
    val link = isLink && value.isNotBlank() && value != "-"
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, color = Color.Gray, fontSize = 14.sp)
        Spacer(Modifier.width(12.dp))
        Text(
            text = value,
            modifier = if (link) Modifier.clickable(onClick = openSite(value, context)) else Modifier,
            color = if (link) MaterialTheme.colorScheme.primary else valueColor,
            textDecoration = if (link) TextDecoration.Underline else null,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End
        )
    }
}
