/*
 * Fires the pre-alarm warning according to its own preferences: display light, sound, vibration
 * and an optional brief notification. execute checks each preference and calls the matching
 * AlarmService action, using the pre-alarm sound. When notifications are enabled, it shows a
 * ready-up notification linking to the next exercise or the workout, then clears it after three
 * seconds.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.notification.showing.ALARM_NOTIFICATION_ID
import com.torlaria.gymup.appcore.notification.showing.Notif
import com.torlaria.gymup.appcore.notification.showing.NotifService
import com.torlaria.gymup.appcore.notification.showing.Priority
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StartPreAlarmUseCase(
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val alarmService: AlarmService,
    private val notifService: NotifService,
    private val prefProvider: PrefProvider,
    private val resProvider: ResProvider
) {
    fun execute() {
        // When disabled, every effect is skipped. The default is enabled.
        val isPreAlarmEnabled = prefProvider.getBoolean("preAlarm_enabled", true)
        if (isPreAlarmEnabled) {

            if (prefProvider.getBoolean("preAlarm_isLight", false))
                alarmService.lightDisplay()

            val alarmSoundType = prefProvider.getString("preAlarm_soundType", "built_in")
            // Any stored value other than "0", including the default "built_in", plays the
            // pre-alarm sound.
            if (alarmSoundType != "0")
                alarmService.playPreSoundSmart()

            // Vibration defaults to 0 here, so it stays off unless a preset is stored.
            val vibratePreset = prefProvider.getLong("preAlarm_vibrateType", 0)
            if (vibratePreset != 0L)
                alarmService.vibrate(vibratePreset)

            // Notifications default to off for the pre-alarm, unlike the main alarm.
            if (prefProvider.getBoolean("preAlarm_isNotify", false)) {
                showNotification()
                cancelNotificationWithDelay()
            }
        }
    }

    private fun showNotification() {
        // With no active workout nothing is shown, but the delayed clear is still scheduled.
        activeWorkoutManager.activeWorkout?.let { w ->
            val workoutUri = "gymup-internal://workouts/${w.id}"
            // The next superset exercise takes precedence over the active exercise. With neither,
            // the link points to the workout.
            val nextWExerciseId = activeWorkoutManager.nextWExerciseInSuperset?.id
                ?: activeWorkoutManager.activeWExercise?.id
            val uri = nextWExerciseId?.let { "gymup-internal://wexercises/$it" }

            // The message asks the user to get ready for a set when an exercise link exists, and
            // for an exercise otherwise.
            val str = resProvider.getStr(
                if (uri != null) R.string.notification_beReadyForSet_msg
                else R.string.notification_beReadyForExercise_msg
            )

            // Shares ALARM_NOTIFICATION_ID with the main alarm and uses default priority.
            // autoCancel is not passed here, unlike the main alarm.
            val data = Notif(
                "channelPreAlarm",
                ALARM_NOTIFICATION_ID,
                resProvider.getStr(R.string.notification_remain10sec2_msg),
                str,
                R.drawable.ic_timer_white_24dp,
                priority = Priority.DEFAULT,
                contentDeeplink = uri ?: workoutUri
            )

            notifService.showNotification(data)
        }
    }

    /**
     * Clear notification after 3 seconds.
     */
    private fun cancelNotificationWithDelay() {
        // Runs in a new scope that no caller owns, so the clear fires even after execute returns,
        // and nothing cancels it.
        CoroutineScope(Dispatchers.IO).launch {
            delay(3000)
            notifService.clearNotification(ALARM_NOTIFICATION_ID)
        }
    }
}
