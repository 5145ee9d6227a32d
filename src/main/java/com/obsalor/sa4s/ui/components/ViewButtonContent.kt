/*
 * Fills a button's row with an icon and a label for viewing a notification. Tickets get a
 * question-answer icon with View Ticket, and everything else gets an eye icon with View Details.
 * isTicket picks both the icon and the text, and lang picks the language.
 */
package com.obsalor.sa4s.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ViewButtonContent(
    private val isTicket: Boolean,
    private val lang: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // A null contentDescription keeps the icon out of accessibility text, so the label next to
        // it carries the meaning.
        Icon(
            imageVector = if (isTicket) Icons.Default.QuestionAnswer else Icons.Default.Visibility,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = when {
                // Any lang other than exactly "ar" gets English.
                isTicket -> if (lang == "ar") "عرض التذكرة" else "View Ticket"
                else -> if (lang == "ar") "عرض التفاصيل" else "View Details"
            },
            fontSize = 14.sp
        )
    }
}
