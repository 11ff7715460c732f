/*
 * Answers whether the app can show notifications, and stores when the user was last asked to allow
 * them, by combining the platform NotificationManager with PrefRepo. The enabled state lives in a
 * StateFlow that is set at construction and updated only when areNotificationsEnabled is called.
 * The suggestion time is read from prefs once, on first request, and every set writes it to prefs.
 */
package com.torlaria.gymup.notification_permission.data

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.torlaria.app_wear.utils.isChannelDisabled
import com.torlaria.gymup.notification_permission.domain.NotificationPermissionRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class NotificationPermissionRepoImpl(
    val context: Context,
    val prefRepo: PrefRepo,
) : NotificationPermissionRepo {

    private val notificationManager : NotificationManager by lazy {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    }
    /**
     * Setting this at construction touches the lazy notificationManager at once on API 24 and
     * later.
     */
    private val postNotificationPermissionFlow = MutableStateFlow(areNotificationsEnabledInternal())
    // Long.MIN_VALUE marks a value that has not been loaded from prefs yet
    private var postNotificationPermissionSuggestionTime: Long? = Long.MIN_VALUE

    /**
     * Below API 24 (N) the code has nothing to query, so it treats notifications as enabled.
     */
    private fun areNotificationsEnabledInternal() =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) true
        else notificationManager.areNotificationsEnabled()

    override fun areNotificationsEnabled(): Boolean {
        // Collectors of listenPostNotificationPermission see changes only through this assignment.
        postNotificationPermissionFlow.value = areNotificationsEnabledInternal()
        return postNotificationPermissionFlow.value
    }

    override fun isShowingNotificationPossible(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return true

        // Notifications must also not be paused, and that check is made only on API 29 (Q) and
        // later.
        return notificationManager.areNotificationsEnabled()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || !notificationManager.areNotificationsPaused())
    }

    override fun isChannelDisabled(channelId: String): Boolean =
        notificationManager.isChannelDisabled(channelId)

    override fun getPostNotificationPermissionSuggestionTime(): Long? {
        // A null read from prefs replaces the marker, so a missing key is read only once.
        if (postNotificationPermissionSuggestionTime == Long.MIN_VALUE)
            postNotificationPermissionSuggestionTime = prefRepo.getLongOrNull(POST_NOTIFICATION_PERMISSION_SUGGESTION_TIME)
        return postNotificationPermissionSuggestionTime
    }

    override fun setPostNotificationPermissionSuggestionTime(value: Long?) {
        // Updating the cache here means the next get skips the prefs read.
        postNotificationPermissionSuggestionTime = value
        prefRepo.saveLong(POST_NOTIFICATION_PERMISSION_SUGGESTION_TIME, value)
    }

    override fun listenPostNotificationPermission() = postNotificationPermissionFlow.asStateFlow()

    companion object {
        private const val POST_NOTIFICATION_PERMISSION_SUGGESTION_TIME = "postNotifPermissionSuggestionTime"
    }
}
