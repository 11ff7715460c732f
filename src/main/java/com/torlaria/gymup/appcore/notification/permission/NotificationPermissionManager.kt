/*
 * Contract for checking whether notifications can be posted, observing that state as a StateFlow,
 * and keeping the time a permission suggestion was made.
 */
package com.torlaria.gymup.appcore.notification.permission

import kotlinx.coroutines.flow.StateFlow

interface NotificationPermissionManager {

    var postNotificationPermissionSuggestionTime: Long?

    fun areNotificationsEnabled(): Boolean

    fun listenPostNotificationPermission(): StateFlow<Boolean>

    fun isShowingNotificationPossible(): Boolean

    fun isChannelDisabled(channelId: String): Boolean
}
