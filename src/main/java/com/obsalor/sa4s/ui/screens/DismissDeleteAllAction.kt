/*
 * Hides the delete-all dialog without deleting anything.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissDeleteAllAction(private val showDeleteAllDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteAllDialog.value = false
    }
}
