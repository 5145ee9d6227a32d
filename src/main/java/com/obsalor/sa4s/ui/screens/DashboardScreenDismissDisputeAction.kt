/*
 * Closes the dispute confirmation by writing false into the shared showDisputeConfirmation state,
 * leaving all other state unchanged.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

private class DashboardScreenDismissDisputeAction(
    private val showDisputeConfirmation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        writeShowDisputeConfirmation(showDisputeConfirmation, false)
    }
}
