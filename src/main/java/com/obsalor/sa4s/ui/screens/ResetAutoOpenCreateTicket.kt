/*
 * Sets the autoOpenCreateTicket flag back to false, undoing what OpenCreateTicket sets when
 * invoked.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ResetAutoOpenCreateTicket(
    private val autoOpenCreateTicket: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        autoOpenCreateTicket.value = false
    }
}
