/*
 * Bundles everything a reply send needs into a no-argument function object, suitable as an onClick
 * callback.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.TicketDetail
import com.obsalor.sa4s.data.api.TicketReply
import kotlinx.coroutines.CoroutineScope

internal class SendReplyAction(
    private val scope: CoroutineScope,
    private val replyMessageState: MutableState<String>,
    private val token: String,
    private val ticketId: Int,
    private val isSendingState: MutableState<Boolean>,
    private val context: Context,
    private val lang: String,
    private val showReplyDialogState: MutableState<Boolean>,
    private val isLoadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val ticketState: MutableState<TicketDetail?>,
    private val repliesState: MutableState<List<TicketReply>>
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order must match sendReply's parameters. The
        // MutableState holders are passed rather than their values, so sendReply sees the message
        // and flags as they are when clicked.
        sendReply(
            scope,
            replyMessageState,
            token,
            ticketId,
            isSendingState,
            context,
            lang,
            showReplyDialogState,
            isLoadingState,
            errorState,
            ticketState,
            repliesState
        )
    }
}
