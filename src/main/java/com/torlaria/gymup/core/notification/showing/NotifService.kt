package com.torlaria.gymup.core.notification.showing

import kotlinx.coroutines.flow.Flow

/**
 * Ids registered through regDismissNotification are emitted by getDismissNotificationFlow.
 */
interface NotifService {
    fun showNotification(notif: Notif)
    fun clearNotification(notificationId: Int)
    fun clearAllNotifications()
    /**
     * Mark notification when it was dismissed
     */
    fun regDismissNotification(notificationId: Int)
    /**
     * Get notification ids when they were dismissed
     */
    fun getDismissNotificationFlow(): Flow<Int>
}
