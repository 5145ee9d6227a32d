/*
 * Click handler that opens ticket details through the callback for ticket notifications, or sets
 * the shared dialog flag for general ones.
 */
package com.obsalor.sa4s.ui.components

import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.models.NotificationItemData

private class TicketOrDetailsClick(
    private val isTicket: Boolean,
    private val notification: NotificationItemData,
    private val onViewTicketDetails: (Int) -> Unit,
    private val isGeneral: Boolean,
    private val showGeneralDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // isTicket is checked first; if both flags are false, the click does nothing.
        when {
            isTicket -> {
                // Falls back to the notification's own id when extractedId is null.
                val ticketId = notification.extractedId ?: notification.id

                onViewTicketDetails(ticketId)
            }

            isGeneral -> {
                showGeneralDialog.value = true
            }
        }
    }
}
