/*
 * Mark-as-read callback that launches a coroutine on scope, calls NotificationsApi.markAsRead for
 * this notification's id, and reloads the shared list through loadData.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.api.NotificationsApi
import com.obsalor.sa4s.data.models.NotificationItemData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarkAsReadAction(
    private val scope: CoroutineScope,
    private val token: String,
    private val notification: NotificationItemData,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val notifications: MutableState<List<NotificationItemData>?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val success = NotificationsApi.markAsRead(token, notification.id)
            // When the call returns false nothing is reloaded and error is left as it was.
            if (success) {
                loadData(scope, token, isLoading, error, notifications)
            }
        }
    }
}
