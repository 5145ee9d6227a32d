/*
 * Confirm handler for the single-delete dialog; like CancelDeleteAction it ends with the dialog
 * hidden and nothing pending, but it also passes the pending item to deleteSingleNotification.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.models.NotificationItemData
import kotlinx.coroutines.CoroutineScope

// Deletes the pending notification, then closes the delete dialog
internal class DeleteConfirmAction(private val context: Context, private val lang: String, private val scope: CoroutineScope, private val token: String, private val isLoading: MutableState<Boolean>, private val error: MutableState<String?>, private val notifications: MutableState<List<NotificationItemData>?>, private val showDeleteDialog: MutableState<Boolean>, private val notificationToDelete: MutableState<NotificationItemData?>) : () -> Unit {
    override fun invoke() {
        // Read once into a local so the null check can smart-cast it, which a MutableState
        // property allows.
        val notification = notificationToDelete.value
        if (notification != null) {
            deleteSingleNotification(context, lang, scope, token, isLoading, error, notifications, notification)
        }
        // Runs even when nothing was pending, so such a confirm still closes the dialog.
        showDeleteDialog.value = false
        notificationToDelete.value = null
    }
}
