/*
 * Gives a screen the intent that opens this app's notification settings: the per-app notification
 * page on Android 8 or newer, and the general app details page on older versions.
 */
package com.torlaria.gymup.wear.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

object IntentUtils {

    /** The notification settings of this app (the app info screen before Android 8). */
    fun getAppInfoNotificationsIntent(context: Context): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        }
}
