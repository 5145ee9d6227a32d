/*
 * Function object that hides the reply dialog by writing false into its shared visibility state.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseReplyDialogAction(
    private val showReplyDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showReplyDialogState.value = false
    }
}
