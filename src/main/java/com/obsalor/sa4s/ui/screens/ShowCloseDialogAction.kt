/*
 * Function object that opens the close dialog by setting its visibility state to true.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowCloseDialogAction(
    private val showCloseDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCloseDialogState.value = true
    }
}
