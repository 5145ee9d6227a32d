/*
 * Renders the header card at the top of the ticket detail list. TicketDetailHeaderItem is the
 * list's entry point and runs TicketCardContent, which draws a white, rounded, elevated Card and
 * passes the card's column scope to TicketCardBody. The body reads ticket.value during
 * composition, so it redraws when the state is set and draws nothing while it is null. Both icon
 * buttons get actions built on the same state object, so they act on whichever ticket is loaded
 * when they are tapped. Dates are formatted by the caller's dateFormat, which sets the locale and
 * time zone.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import com.obsalor.sa4s.data.api.TicketDetail
import java.text.SimpleDateFormat
import java.util.Date

/**
 * All five values are passed unchanged to TicketCardBody; only the card's shape, color and
 * elevation are set here.
 */
private class TicketCardContent(
    private val lang: String,
    private val ticket: MutableState<TicketDetail?>,
    private val dateFormat: SimpleDateFormat,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp,
        ),
    ) {
            // The Card's content lambda runs in ColumnScope, and that scope is passed on to the
            // body.
            TicketCardBody(lang, ticket, dateFormat, clipboardManager, context)(this)
        }
    }
}

/** Header item of TicketDetailListContent: the header card for the loaded ticket. */
@Composable
internal fun LazyItemScope.TicketDetailHeaderItem(
    lang: String,
    ticket: MutableState<TicketDetail?>,
    dateFormat: SimpleDateFormat,
    clipboardManager: ClipboardManager,
    context: Context,
) = TicketCardContent(lang, ticket, dateFormat, clipboardManager, context)(this)

/** Header card body: title and status, code with copy, date, and the linked site when there is one. */
private class TicketCardBody(
    private val lang: String,
    private val ticket: MutableState<TicketDetail?>,
    private val dateFormat: SimpleDateFormat,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Returns early while no ticket is loaded, so the card frame is still drawn but stays
        // empty.
        val t = ticket.value ?: return
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(t.title, modifier = Modifier.weight(1f), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // A status of 1 shows as open in green; every other value, including unexpected
                // ones, shows as closed in gray.
                StatusBadge(
                    text = if (t.status == 1) (if (lang == "ar") "مفتوحة" else "Open") else (if (lang == "ar") "مغلقة" else "Closed"),
                    color = if (t.status == 1) Color(0xFF4CAF50) else Color.Gray
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("#${t.code}", color = Color.Gray, fontSize = 13.sp)
                // The action captures the state rather than t, so the code is read again when the
                // button is tapped.
                IconButton(onClick = CopyCodeAction(clipboardManager, context, lang, ticket), content = ComposableSingletonsTicketDetailScreen.copyIcon)
                Spacer(modifier = Modifier.weight(1f))
                // A null or empty site hides the open button, and any other text shows it.
                if (!t.serviceSite.isNullOrEmpty()) {
                    IconButton(onClick = OpenServiceSiteAction(context, ticket), content = ComposableSingletonsTicketDetailScreen.openSiteIcon)
                }
            }
            // t.date holds seconds, and Date expects milliseconds, so a value of 1 becomes 1000
            // ms.
            Text(dateFormat.format(Date(t.date * 1000)), color = Color.Gray, fontSize = 12.sp)
        }
    }
}
