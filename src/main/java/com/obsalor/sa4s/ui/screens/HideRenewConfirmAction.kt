/*
 * Dismisses the renewal confirmation by setting its shared visibility flag to false.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

class HideRenewConfirmAction(
    private val showRenewConfirmState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRenewConfirmState.value = false
    }
}
