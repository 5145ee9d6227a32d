/*
 * Works as a no-argument click handler that hands its captured scope, token, context, language and
 * the shared loading, error and list states to deleteAllNotifications.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.models.NotificationItemData
import kotlinx.coroutines.CoroutineScope

// Deletes all notifications, then closes the delete-all dialog
internal class DeleteAllConfirmAction(private val scope: CoroutineScope, private val token: String, private val context: Context, private val lang: String, private val isLoading: MutableState<Boolean>, private val error: MutableState<String?>, private val notifications: MutableState<List<NotificationItemData>?>, private val showDeleteAllDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        deleteAllNotifications(scope, token, context, lang, isLoading, error, notifications)
        // Cleared only after the delete call returns, so if that call throws, the dialog stays
        // open.
        showDeleteAllDialog.value = false
    }
}
