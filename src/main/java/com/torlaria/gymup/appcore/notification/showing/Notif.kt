/*
 * Describes a notification to show. Channel and id are required and everything else defaults, so
 * callers set only the fields they need, such as title, icons or buttons.
 */
package com.torlaria.gymup.appcore.notification.showing

import android.graphics.Bitmap

data class Notif(
    val channel: String,
    val id: Int,
    val title: String? = null,
    val text: String? = null,
    val smallIconResId: Int? = null,
    val largeIconBitmap: Bitmap? = null,
    val autoCancel: Boolean = true,
    val priority: Priority = Priority.DEFAULT,
    val useChronometer: Boolean = false,
    val useLights: Boolean = false,
    val contentDeeplink: String? = null,
    val buttons: List<ButtonAction> = emptyList()
)
