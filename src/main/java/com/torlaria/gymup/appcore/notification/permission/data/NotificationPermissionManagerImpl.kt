/*
 * Answers notification permission questions from the system NotificationManager and treats every
 * API level below N as enabled. A StateFlow holds the last known enabled state: it is seeded at
 * construction and changes only when areNotificationsEnabled is called. The suggestion time is
 * read from preferences on first access and then served from memory, and each write goes to both.
 */
package com.torlaria.gymup.appcore.notification.permission.data

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.core.isChannelDisabled
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class NotificationPermissionManagerImpl(
    val context: Context,
    val prefProvider: PrefProvider
) : NotificationPermissionManager {

    /**
     * Resolved on first use. The flow initializer below touches it during construction, so it must
     * stay declared above that field, or the delegate would still be null.
     */
    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private val postNotificationPermissionFlow =
        MutableStateFlow(areNotificationsEnabledInternal())

    // Long.MIN_VALUE marks a value not yet read from preferences
    private var cachedPostNotificationPermissionSuggestionTime: Long? = Long.MIN_VALUE

    /**
     * Runs on each check. StateFlow emits only when the new value differs from the previous one.
     */
    override fun areNotificationsEnabled(): Boolean {
        postNotificationPermissionFlow.value = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            true
        } else {
            notificationManager.areNotificationsEnabled()
        }
        return postNotificationPermissionFlow.value
    }

    /**
     * Same check as areNotificationsEnabled but without touching the flow, so it can seed the
     * flow's initial value.
     */
    private fun areNotificationsEnabledInternal(): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            true
        } else {
            notificationManager.areNotificationsEnabled()
        }

    override fun listenPostNotificationPermission(): StateFlow<Boolean> =
        postNotificationPermissionFlow.asStateFlow()

    /**
     * Stricter than areNotificationsEnabled: from Q on, notifications that are enabled but paused
     * count as not showable. The flow is not updated here.
     */
    override fun isShowingNotificationPossible(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            true
        } else {
            if (notificationManager.areNotificationsEnabled()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    true
                } else {
                    !notificationManager.areNotificationsPaused()
                }
            } else {
                false
            }
        }
    }

    override fun isChannelDisabled(channelId: String) =
        notificationManager.isChannelDisabled(channelId)

    override var postNotificationPermissionSuggestionTime: Long?
        get() {
            // Null is a real stored result meaning no saved value, so a separate sentinel is
            // needed to tell it apart from not having read yet.
            if (cachedPostNotificationPermissionSuggestionTime == Long.MIN_VALUE) {
                cachedPostNotificationPermissionSuggestionTime =
                    prefProvider.getLongOrNull("postNotifPermissionSuggestionTime")
            }
            return cachedPostNotificationPermissionSuggestionTime
        }
        set(value) {
            cachedPostNotificationPermissionSuggestionTime = value
            prefProvider.saveLong("postNotifPermissionSuggestionTime", value)
        }

}
