/*
 * Handles the result of a close-ticket request as a (Boolean, String?) -> Unit function, writing
 * into Compose states shared with the screen. On success it swaps the dialogs, marks the ticket
 * closed and reloads it; on failure it shows a toast.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.obsalor.sa4s.data.api.TicketDetail
import com.obsalor.sa4s.data.api.TicketReply

class CloseTicketCallback(private val context: Context, private val lang: String, private val isClosingState: MutableState<Boolean>, private val showCloseDialogState: MutableState<Boolean>, private val showSuccessDialogState: MutableState<Boolean>, private val ticketState: MutableState<TicketDetail?>, private val token: String, private val ticketId: Int, private val isLoadingState: MutableState<Boolean>, private val errorState: MutableState<String?>, private val repliesState: MutableState<List<TicketReply>>) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        // Cleared before branching so the closing indicator stops on both outcomes.
        isClosingState.value = false
        if (success) {
            showCloseDialogState.value = false
            showSuccessDialogState.value = true
            // Status 0 is written through copy at once, before the reload; a null ticket stays
            // null.
            ticketState.value = ticketState.value?.copy(status = 0)
            // Passes the same shared states, so the reload updates the ticket and replies the
            // screen shows.
            loadTicketData(token, ticketId, isLoadingState, errorState, ticketState, repliesState)
        } else Toast.makeText(context, message
            ?: if (lang == "ar") "فشل إغلاق التذكرة" else "Failed to close ticket", Toast.LENGTH_LONG).show()
    }

}
