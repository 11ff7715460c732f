package com.torlaria.gymup.core.notification.permission

import kotlinx.coroutines.flow.StateFlow

interface NotificationPermissionManager {
    fun areNotificationsEnabled(): Boolean
    fun isChannelDisabled(channelId: String): Boolean
    /**
     * The value refreshes only when areNotificationsEnabled() is called, so collectors see no
     * change otherwise.
     */
    fun listenPostNotificationPermission(): StateFlow<Boolean>
    fun isShowingNotificationPossible(): Boolean

    /**
     * SuggestionTime - момент в приложении, когда пользователь получил запрос на разрешение
     * отображать уведомления со стороны приложения
     * Сохраняется при выключении приложения
     * При удалении/очистке данных приложения - удаляется
     */
    var postNotificationPermissionSuggestionTime: Long?
}
