/*
 * Sets the selected ticket id state to null, leaving no ticket chosen.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSelectedTicketId(
    private val selectedTicketId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        selectedTicketId.value = null
    }
}
