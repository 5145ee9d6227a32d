/*
 * Stores the chosen ticket id in the shared selectedTicketId state, replacing any earlier choice.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectTicketIdAction(
    private val selectedTicketId: MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        selectedTicketId.value = id
    }
}
