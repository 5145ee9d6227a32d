/*
 * Fetches every notification for the token and publishes at most the first three into state that
 * the calling screen observes.
 */
package com.obsalor.sa4s.ui.screens

import androidx.compose.runtime.MutableState

import com.obsalor.sa4s.data.api.NotificationsApi
import com.obsalor.sa4s.data.models.NotificationItemData

internal suspend fun loadNotifications(
    token: String,
    recentNotifications: MutableState<List<NotificationItemData>>,
    loading: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>
) {
    try {
        val allNotifications = NotificationsApi.loadNotifications(token, "all")

        // Take only the first 3 notifications
        recentNotifications.value = allNotifications.take(3)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // These run outside the try, so both flags clear even when the request fails.
    loading.value = false
    isRefreshing.value = false
}
