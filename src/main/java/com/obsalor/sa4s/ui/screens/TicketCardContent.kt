package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Outer card for one lazy-list item. Layout and content belong to TicketCardBody, which receives
 * the same ticket state, formatter, clipboard and context.
 */
private class TicketCardContent(
    private val lang: String,
    private val ticket: androidx.compose.runtime.MutableState<com.obsalor.sa4s.data.api.TicketDetail?>,
    private val dateFormat: java.text.SimpleDateFormat,
    private val clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    private val context: android.content.Context,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Suppress("unused")
    @Composable
    override fun invoke(
        `$this$$receiver`: androidx.compose.foundation.lazy.LazyItemScope,
    ) {
        // Fixed look: white container, 16dp corners and 4dp resting elevation.
        Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp,
        ),
    ) ui@{
            TicketCardBody(lang, ticket, dateFormat, clipboardManager, context)(this)
        }
    }
}
