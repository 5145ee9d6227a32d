/*
 * Writes the given ticket id into the selected ticket state; ClearSelectedTicketId sets it back to
 * null.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectTicketId(
    private val selectedTicketId: MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(ticketId: Int) {
        selectedTicketId.value = ticketId
    }
}
