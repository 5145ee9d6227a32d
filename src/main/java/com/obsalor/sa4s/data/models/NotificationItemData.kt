package com.obsalor.sa4s.data.models

import java.text.SimpleDateFormat
import java.util.Locale
import android.net.Uri
import java.util.Date

/**
 * Data model for a notification item
 */
data class NotificationItemData(
    val id: Int,
    val title: String,
    val message: String,
    val type: String,
    val dateRaw: Any,  // Can be either String or Long (timestamp)
    val isRead: Boolean = false,
    val link: String? = null,
    val status: String? = null,
    val amount: Double? = null
) {
    /**
     * Convert the raw date to a formatted readable string
     */
    fun getFormattedDate(): String {
        // Each branch already falls back to toString, so this outer catch is a last guard.
        return try {
            // A Long is treated as Unix seconds; a numeric String takes the String branch and is
            // not converted.
            when (dateRaw) {
                is Long -> {
                    // Convert timestamp to date string
                    val date = Date(dateRaw * 1000) // Convert seconds to milliseconds
                    // Output uses the device default zone, e.g. 1700000000 becomes 1700000000000
                    // ms, shown in local time.
                    val outputFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                    outputFormat.format(date)
                }
                is String -> {
                    // Parse string date
                    try {
                        // Same format list and order as NotificationData, so both models render a
                        // stored date alike.
                        val formats = listOf(
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyy-MM-dd HH:mm",
                            "yyyy/MM/dd HH:mm:ss",
                            "yyyy/MM/dd HH:mm"
                        )
                        
                        for (format in formats) {
                            try {
                                val dateFormat = SimpleDateFormat(format, Locale.getDefault())
                                val date = dateFormat.parse(dateRaw)
                                
                                if (date != null) {
                                    val outputFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                                    return outputFormat.format(date)
                                }
                            } catch (e: Exception) {
                                // Try next format
                            }
                        }
                        // Reached when every format fails; the raw string is shown as is.
                        dateRaw.toString() // Fallback to raw string
                    } catch (e: Exception) {
                        dateRaw.toString()
                    }
                }
                else -> {
                    // Any other type, such as Int, is shown through its toString.
                    dateRaw.toString()
                }
            }
        } catch (e: Exception) {
            "تاريخ غير معروف"
        }
    }
    
    /**
     * Check if the date is a timestamp
     */
    fun isTimestamp(): Boolean {
        // Works on the text form, so a String of digits also counts; values of 1000000000 or less
        // are rejected.
        return dateRaw.toString().toLongOrNull() != null && 
               (dateRaw.toString().toLongOrNull() ?: 0L) > 1000000000L // Rough threshold for 2001
    }
    
    /**
     * Convert to the database model
     */
    fun toNotificationData(userId: Int): NotificationData {
        // status and amount have no column and are dropped; a Long date is stored formatted, so
        // it reads back as a date.
        return NotificationData(
            notification_id = id,
            userid = userId,
            title = title,
            message = message,
            type = type,
            is_read = if (isRead) 1 else 0,
            created_at = if (dateRaw is Long) getFormattedDate() else dateRaw.toString(),
            link = link
        )
    }

    /**
     * Returns null when there is no link, no id query parameter, or the value is not an integer.
     */
    val extractedId: Int? get() {
        if (link == null) return null
        try {
            val uri = Uri.parse(link)
            val idParam = uri.getQueryParameter("id")
            return idParam?.toIntOrNull()
        } catch (e: Exception) {
            return null
        }
    }
}
