/*
 * Closes the delete-read dialog by clearing the shared showDeleteReadDialog flag, deleting
 * nothing.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelDeleteReadAction(
    private val showDeleteReadDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteReadDialog.value = false
    }
}
