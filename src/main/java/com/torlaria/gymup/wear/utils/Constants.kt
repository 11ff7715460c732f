/*
 * Groups shared constants: a phone capability name, millisecond delays and timeouts, vibration
 * duration, and notification identifiers.
 */
package com.torlaria.gymup.wear.utils

object Constants {

    const val CAPABILITY_GYMUP_PHONE = "capability_gymup_phone"
    const val REQUEST_DELAY_FOR_TEST = 1000L * 2
    /**
     * Evaluates to 10000 ms.
     */
    const val TIMEOUT_FOR_REQUEST_WORKOUT_MS = 1000L * 10

    const val VIBRATE_DURATION_ON_PUSH_MS = 100L

    const val ACTION_CLOSE_ALL = "ACTION_CLOSE_ALL"
    const val NOTIFICATION_ID = 4951
    const val NOTIFICATION_CHANNEL_ID = "current_workout"
}
