package com.obsalor.sa4s.data.models

/**
 * Mapper functions to convert between different notification models
 */
object NotificationMapper {
    
    /**
     * Convert a list of database notification models to UI models
     */
    fun toNotificationItemList(notifications: List<NotificationData>): List<NotificationItemData> {
        // Order and size of the list are kept; an empty list gives an empty list.
        return notifications.map { it.toNotificationItemData() }
    }
    
    /**
     * Convert a list of UI models to database models
     */
    fun toNotificationDataList(notifications: List<NotificationItemData>, userId: Int): List<NotificationData> {
        // Every item gets the same userId.
        return notifications.map { it.toNotificationData(userId) }
    }
    
    /**
     * Create a notification as read
     */
    fun markAsRead(notification: NotificationItemData): NotificationItemData {
        // Returns a new copy; the given instance is left unchanged.
        return notification.copy(isRead = true)
    }
    
    /**
     * Create notification data as read
     */
    fun markAsReadInNotificationData(notification: NotificationData): NotificationData {
        // Sets is_read to 1, the only value the UI mapping reads as read.
        return notification.copy(is_read = 1)
    }
}
