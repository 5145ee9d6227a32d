/*
 * Dismisses the single-delete dialog without deleting and clears the pending notification, so a
 * later confirm finds nothing to delete.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.models.NotificationItemData

internal class CancelDeleteAction(private val showDeleteDialog: MutableState<Boolean>, private val notificationToDelete: MutableState<NotificationItemData?>) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
        notificationToDelete.value = null
    }
}
