/*
 * Handles the result of a send-reply request as a (Boolean, String?) -> Unit function, updating
 * Compose states shared with the ticket screen. On success it clears the draft, closes the dialog,
 * reloads the ticket data and confirms with a toast. On failure it toasts the given message or a
 * fallback.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.obsalor.sa4s.data.api.TicketDetail
import com.obsalor.sa4s.data.api.TicketReply

class SendReplyCallback(private val context: Context, private val lang: String, private val isSendingState: MutableState<Boolean>, private val replyMessageState: MutableState<String>, private val showReplyDialogState: MutableState<Boolean>, private val token: String, private val ticketId: Int, private val isLoadingState: MutableState<Boolean>, private val errorState: MutableState<String?>, private val ticketState: MutableState<TicketDetail?>, private val repliesState: MutableState<List<TicketReply>>) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        // Reset before branching so the sending indicator stops whatever the outcome.
        isSendingState.value = false
        if (success) {
            // The draft is cleared only on success, so a failed send keeps the typed text.
            replyMessageState.value = ""
            showReplyDialogState.value = false
            loadTicketData(token, ticketId, isLoadingState, errorState, ticketState, repliesState)
            Toast.makeText(context, if (lang == "ar") "تم إرسال الرد" else "Reply sent", Toast.LENGTH_SHORT).show()
        } else {
            // A null message falls back to Arabic text when lang is "ar", otherwise to English.
            val msg = message ?: if (lang == "ar") "فشل الإرسال" else "Failed to send"
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
    
}
