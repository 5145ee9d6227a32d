/*
 * Packages a ticket-close action as a no-argument function object, so it can be passed wherever a
 * () -> Unit callback is expected. It holds the scope, token, ticket id and every piece of shared
 * screen state, and hands all of them to closeTicket when called.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.TicketDetail
import com.obsalor.sa4s.data.api.TicketReply
import kotlinx.coroutines.CoroutineScope

private class TicketCloseConfirm(private val scope: CoroutineScope, private val token: String, private val ticketId: Int, private val isClosing: MutableState<Boolean>, private val rating: MutableState<Int>, private val feedback: MutableState<String>, private val context: Context, private val lang: String, private val showCloseDialog: MutableState<Boolean>, private val showSuccessDialog: MutableState<Boolean>, private val ticket: MutableState<TicketDetail?>, private val isLoading: MutableState<Boolean>, private val error: MutableState<String?>, private val replies: MutableState<List<TicketReply>>) : () -> Unit {
    override fun invoke() {
        // The arguments must follow closeTicket's parameter order. Several of them share the type
        // MutableState<Boolean>, so swapping two of them would still compile.
        scope.closeTicket(token, ticketId, isClosing, rating, feedback, context, lang, showCloseDialog, showSuccessDialog, ticket, isLoading, error, replies)
    }
}
