/*
 * Reports whether the app can show notifications right now, reading the state from the system
 * NotificationManager, which is fetched lazily on the first query.
 */
package com.torlaria.gymup.wear.data.service

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.torlaria.gymup.core.isChannelDisabled
import com.torlaria.gymup.wear.domain.service.NotificationPermissionService

class NotificationPermissionServiceImpl(
    val context: Context,
) : NotificationPermissionService {
    private val notificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun areNotificationsEnabled(): Boolean {
        return notificationManager.areNotificationsEnabled()
    }

    /**
     * Returns true only when notifications are enabled and, on Android 10 (Q) and later, not
     * paused. On older versions pausing is not checked.
     */
    override fun isShowingNotificationPossible(): Boolean {
        return if (notificationManager.areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && notificationManager.areNotificationsPaused()) {
                false
            } else {
                true
            }
        } else {
            false
        }
    }

    /**
     * Delegates to the isChannelDisabled extension on NotificationManager, passing the channel ID
     * through unchanged.
     */
    override fun isChannelDisabled(channelId: String): Boolean {
        return notificationManager.isChannelDisabled(channelId)
    }
}
