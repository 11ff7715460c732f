package com.torlaria.gymup.notification_permission.domain

/**
 * States of the notification permission flow. GRANTED_ values mean the permission is held.
 * NOT_GRANTED_ values tell which route is used to obtain it: a runtime request, an explanation
 * first, or the app settings screen.
 */
enum class NotificationPermissionState {
    /**
    * Notification permission is granted.
     * All working good and stable
    * */
    GRANTED_READY,

    /**
     * Notification permission is granted.
     * But it was missed and explanation has been shown to user.
     *
     * So now we need just wait and go to [GRANTED_READY].
     * */
    GRANTED_PAUSED,

    /**
     * Notification permission is missing, but request is available.
     *
     * So we need just make [PermissionRequest] and go to [GRANTED_PAUSED] or
     * [NOT_GRANTED_OPEN_APP_SETTINGS].
     * */
    NOT_GRANTED_ASK_IN_RUNTIME,

    /**
     * Notification permission is missing and an explanation is needed before the request.
     *
     * So we need explain and make [PermissionRequest] and go to [GRANTED_PAUSED] or
     * [NOT_GRANTED_OPEN_APP_SETTINGS].
     * */
    NOT_GRANTED_EXPLAIN_AND_ASK_IN_RUNTIME,

    /**
     * Notification permission is missing and set to not be requested.
     *
     * So we need explain and open app permission settings screen and then back to gymup.
     * */
    NOT_GRANTED_OPEN_APP_SETTINGS,
}
