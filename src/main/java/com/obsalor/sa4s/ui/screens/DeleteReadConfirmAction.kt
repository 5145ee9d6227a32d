/*
 * Confirm callback for the delete-read dialog that passes its captured scope, token, context,
 * language and shared states to deleteReadNotifications, then closes the dialog.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.models.NotificationItemData
import kotlinx.coroutines.CoroutineScope

internal class DeleteReadConfirmAction(
    private val scope: CoroutineScope,
    private val token: String,
    private val context: Context,
    private val lang: String,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val notifications: MutableState<List<NotificationItemData>?>,
    private val showDeleteReadDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        deleteReadNotifications(scope, token, context, lang, isLoading, error, notifications)
        // The flag is cleared as soon as the call returns, without waiting for any coroutine it
        // starts on scope.
        showDeleteReadDialog.value = false
    }
}
