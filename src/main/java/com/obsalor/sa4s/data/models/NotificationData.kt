/*
 * Holds a stored notification row whose read flag is an integer and whose creation time is a
 * string. It converts the row into the UI item model and reformats that time for display.
 */
package com.obsalor.sa4s.data.models

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Stored notification model
 */
data class NotificationData(
    val notification_id: Int,
    val userid: Int,
    val title: String,
    val message: String,
    val type: String = "info",
    val is_read: Int = 0,
    val created_at: String,
    val link: String? = null,
    val deleted: Int = 0
) {
    /**
     * Convert to UI model
     */
    fun toNotificationItemData(): NotificationItemData {
        // Only an is_read value of exactly 1 becomes true; 0 or any other number reads as unread.
        return NotificationItemData(
            id = notification_id,
            title = title,
            message = message,
            type = type,
            dateRaw = created_at,
            isRead = is_read == 1,
            link = link
        )
    }

    /**
     * Formatted date
     */
    fun getFormattedDate(): String {
        return try {
            // Patterns are tried in order and the first one that parses wins, so a value without
            // seconds fails the first pattern and matches the second.
            val formats = listOf(
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm",
                "yyyy/MM/dd HH:mm:ss",
                "yyyy/MM/dd HH:mm"
            )
            
            for (format in formats) {
                try {
                    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
                    val date = dateFormat.parse(created_at)
                    
                    if (date != null) {
                        // The output always drops seconds and uses slashes, whichever input
                        // pattern matched.
                        val outputFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                        return outputFormat.format(date)
                    }
                } catch (e: Exception) {
                    // Try next format
                }
            }
            
            // If no pattern parses, the stored string is shown unchanged.
            created_at
        } catch (e: Exception) {
            "تاريخ غير معروف"
        }
    }
}
