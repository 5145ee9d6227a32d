package com.obsalor.sa4s.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obsalor.sa4s.data.models.NotificationItemData

/**
 * Opens the notification's link with an ACTION_VIEW intent.
 */
private class OpenLinkAction(
    private val notification: NotificationItemData,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // A null link, or one that no app can open, makes the click a no-op.
        notification.link?.let { link ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
