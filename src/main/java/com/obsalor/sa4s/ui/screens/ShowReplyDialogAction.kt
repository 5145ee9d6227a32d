/*
 * Function object that opens the reply dialog by setting its visibility state to true.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowReplyDialogAction(
    private val showReplyDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showReplyDialogState.value = true
    }
}
