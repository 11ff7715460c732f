/*
 * Answers whether the app may show notifications by asking the system NotificationManager, with
 * checks gated on Android version (N for the enabled flag, Q for the paused state). The enabled
 * flag is mirrored in a StateFlow that is read at construction and refreshed only when
 * areNotificationsEnabled() is called. The suggestion time is cached in memory and persisted
 * through PrefProvider.
 */
package com.torlaria.gymup.core.notification.permission.data

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.torlaria.gymup.common.utils.isChannelDisabled
import com.torlaria.gymup.core.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.core.pref.PrefProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NotificationPermissionManagerImpl(val context: Context, val prefProvider: PrefProvider) :
    NotificationPermissionManager {

    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * Needs notificationManager, which is declared above and so is set up before this initializer
     * runs.
     */
    private val postNotificationPermissionFlow = MutableStateFlow(areNotificationsEnabledInternal())
    /**
     * Long.MIN_VALUE marks the cache as not yet loaded; a null from preferences is kept, so
     * storage is read only once.
     */
    override var postNotificationPermissionSuggestionTime: Long? = Long.MIN_VALUE
        get() {
            if (field == Long.MIN_VALUE)
                field = prefProvider.getLongOrNull("postNotifPermissionSuggestionTime")
            return field
        }
        set(value) {
            // Cache and storage are updated together, so later reads skip preferences.
            field = value
            prefProvider.saveLong("postNotifPermissionSuggestionTime", value)
        }

    private fun areNotificationsEnabledInternal(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationManager.areNotificationsEnabled()
        } else {
            true
        }
    }

    override fun areNotificationsEnabled(): Boolean {
        postNotificationPermissionFlow.value =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationManager.areNotificationsEnabled()
            } else true

        return postNotificationPermissionFlow.value
    }

    /**
     * Stricter than the flow: on Q and above, paused notifications also count as not possible, and
     * this method never updates the flow.
     */
    override fun isShowingNotificationPossible(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return true

        if (notificationManager.areNotificationsEnabled())
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) true else {
                !notificationManager.areNotificationsPaused()
            }
        return false
    }

    override fun isChannelDisabled(channelId: String): Boolean {
        return notificationManager.isChannelDisabled(channelId)
    }

    override fun listenPostNotificationPermission(): StateFlow<Boolean> {
        return postNotificationPermissionFlow.asStateFlow()
    }
}
