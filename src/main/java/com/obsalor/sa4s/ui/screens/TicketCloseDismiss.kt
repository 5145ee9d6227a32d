/*
 * Dismiss callback that hides the close dialog by setting its shared flag to false.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

private class TicketCloseDismiss(private val showCloseDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCloseDialog.value = false
    }
}
