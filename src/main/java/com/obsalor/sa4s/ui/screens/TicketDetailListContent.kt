/*
 * Fills a lazy list with a ticket's detail view: header, an optional service item, a replies
 * heading with a red badge and an optional internal-notes banner, one card per regular reply, then
 * a closing item. The ticket and replies are read from shared mutable states, and the ticket state
 * must hold a value when invoke runs. Any lang other than "ar" gives English text.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.sa4s.data.api.TicketDetail
import com.obsalor.sa4s.data.api.TicketReply
import java.text.SimpleDateFormat
import androidx.compose.foundation.layout.Arrangement

class TicketDetailListContent(
    private val lang: String, private val ticketState: MutableState<TicketDetail?>, private val dateFormat: SimpleDateFormat, private val clipboardManager: ClipboardManager, private val context: Context, private val repliesState: MutableState<List<TicketReply>>
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            TicketDetailHeaderItem(lang, ticketState, dateFormat, clipboardManager, context)
        }
        // A null ticket here throws, so invoke must run only after the ticket has loaded.
        val ticket = ticketState.value!!
        // The service item needs both the flag and a non-null service name; if either is missing,
        // the item is skipped.
        if (ticket.hasService && ticketState.value!!.serviceName != null) {
            listScope.item {
                TicketDetailServiceItem(ticketState, lang, context)
            }
        }
        listScope.item {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The heading counts every reply, including hidden and non-regular ones that
                    // get no card below.
                    Text(
                        text = (if (lang == "ar") "الردود (" else "Replies (") + repliesState.value.size + ")",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // For replies with types 0, 0, 2 and hidden flags 0, 1, 0, the heading reads
                    // 3, this badge shows 1 and one card is listed; the badge is left out when the
                    // count is zero.
                    val subTicketCount = repliesState.value.count { it.replyType != 0 && it.isHiddenFromClient != 1 }
                    if (subTicketCount > 0) {
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = Color(0xFFE53935)
                        ) {
                            ReplyCountBadge(subTicketCount)
                        }
                    }
                }


                // Internal notes banner
                if (ticketState.value!!.internalNotesCount > 0) {
                    // The gap is added only with the banner, so the heading sits flush when there
                    // are no internal notes.
                    Spacer(Modifier.height(8.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFFE3F2FD)
                    ) {
                        InternalNotesContent(lang)
                    }
                }
            }
        }
        // Only type 0 replies whose hidden flag is exactly 0 get cards, and the filter runs once
        // per invoke.
        val regularReplies = repliesState.value.filter { it.replyType == 0 && it.isHiddenFromClient == 0 }
        // Items have no key, so their identity follows their position in the filtered list.
        listScope.items(count = regularReplies.count()) { index ->
            val reply = regularReplies[index]
            ReplyCard(reply, dateFormat, lang)
        }
        listScope.item {
            
            // Trailing item placed after all reply cards.
            ComposableSingletonsTicketDetailScreen.listEndSpacer(this)
        }
    }
}

/**
 * White bold count, padded wider than tall, drawn on the red rounded Surface that its caller
 * supplies.
 */
@Composable
internal fun ReplyCountBadge(count: Int) {
    Text("$count", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp))
}

/**
 * The lock icon has no content description, so screen readers announce only the text.
 */
@Composable
internal fun InternalNotesContent(lang: String) {
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Lock, null, modifier = Modifier.size(16.dp), tint = Color(0xFF1976D2))
        Spacer(Modifier.width(8.dp))
        Text(if (lang == "ar") "توجد ملاحظات داخلية على هذه التذكرة" else "This ticket has internal notes", color = Color(0xFF1976D2), fontSize = 13.sp)
    }
}
