/*
 * Contract for showing a Notif, clearing notifications by id or all at once, registering ids
 * through regDismissNotification and exposing a Flow of Int ids.
 */
package com.torlaria.gymup.appcore.notification.showing

import kotlinx.coroutines.flow.Flow

interface NotifService {

    fun showNotification(notif: Notif)

    fun clearNotification(notificationId: Int)

    fun clearAllNotifications()

    fun regDismissNotification(notificationId: Int)

    val dismissNotificationFlow: Flow<Int>
}
