/*
 * Declares what the notification permission use cases need from a repository: a nullable stored
 * suggestion time, an observable post-notification permission flag, and direct checks on
 * notifications and individual channels.
 */
package com.torlaria.gymup.notification_permission.domain

import kotlinx.coroutines.flow.StateFlow

interface NotificationPermissionRepo {
    fun getPostNotificationPermissionSuggestionTime(): Long?
    fun setPostNotificationPermissionSuggestionTime(time: Long?)
    fun listenPostNotificationPermission(): StateFlow<Boolean>
    fun areNotificationsEnabled(): Boolean
    fun isChannelDisabled(channelId: String): Boolean
    fun isShowingNotificationPossible(): Boolean
}
