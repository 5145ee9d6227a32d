/*
 * Hides the success dialog by clearing showSuccessDialog first, then runs the onBack callback.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class SuccessDialogDismiss(
    private val onBack: () -> Unit, val showSuccessDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showSuccessDialog.value = false
        onBack()
    }
}
