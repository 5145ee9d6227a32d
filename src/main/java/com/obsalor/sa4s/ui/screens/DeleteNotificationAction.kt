/*
 * Delete callback for one notification: only notifications of type "general" are queued and open
 * the confirmation dialog, while every other type gets a short localized toast instead.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.obsalor.sa4s.data.models.NotificationItemData

internal class DeleteNotificationAction(
    private val notification: NotificationItemData,
    private val context: Context,
    private val lang: String,
    private val notificationToDelete: MutableState<NotificationItemData?>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Exact, case-sensitive match, so types such as "General" or "invoice" fall through to the
        // toast.
        if (notification.type == "general") {
            // The target is set before showDeleteDialog turns true, so it is already in place when
            // the flag changes.
            notificationToDelete.value = notification
            showDeleteDialog.value = true
        } else {
            Toast.makeText(
                context,
                if (lang == "ar") {
                    "لا يمكن حذف الفواتير أو التذاكر"
                } else {
                    "Cannot delete invoices or tickets"
                },
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
