/*
 * Checks whether notifications can be shown, are enabled, or a given channel is disabled.
 */
package com.torlaria.gymup.wear.domain.service

interface NotificationPermissionService {
    fun isShowingNotificationPossible(): Boolean

    fun areNotificationsEnabled(): Boolean

    fun isChannelDisabled(channelId: String): Boolean
}
