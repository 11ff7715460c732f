package com.torlaria.gymup.core.notification.showing

import android.graphics.Bitmap

/**
 * The id is what clearNotification takes and what the dismiss flow reports. Keep it unique per
 * kind.
 */
data class Notif(
    /**
     * Channel for notification
     */
    val channel: String,
    val id: Int,
    val title: String? = null,
    val text: String? = null,
    val smallIconResId: Int? = null,
    val largeIconBitmap: Bitmap? = null,
    val autoCancel: Boolean = true,
    val priority: Priority = Priority.DEFAULT,
    /** Use to show chronometer from notification creation */
    val useChronometer: Boolean = false,
    val useLights: Boolean = false,
    /** Deeplink opened when a user clicks on the notification */
    val contentDeeplink: String? = null,
    val buttons: List<ButtonAction> = listOf()
)
