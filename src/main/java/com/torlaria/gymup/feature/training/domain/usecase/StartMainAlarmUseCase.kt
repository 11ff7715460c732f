/*
 * Fires the main alarm according to user preferences: display light, sound, vibration and a brief
 * notification. execute checks each preference in turn and calls the matching AlarmService action.
 * When notifications are on, it shows one that deep-links to the exercise to continue, or to the
 * workout, and clears it three seconds later.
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

class StartMainAlarmUseCase(
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val alarmService: AlarmService,
    private val notifService: NotifService,
    private val prefProvider: PrefProvider,
    private val resProvider: ResProvider
) {
    fun execute() {
        // When disabled, every effect is skipped. The default is enabled.
        val isAlarmEnabled = prefProvider.getBoolean("alarm_enabled", true)
        if (isAlarmEnabled) {

            if (prefProvider.getBoolean("alarm_isLight", false))
                alarmService.lightDisplay()

            val alarmSoundType = prefProvider.getString("alarm_soundType", "built_in")
            // Any stored value other than "0", including the default "built_in", plays the sound.
            if (alarmSoundType != "0")
                alarmService.playMainSoundSmart()

            // The stored value goes straight to vibrate. 0 turns vibration off, and the default
            // here is 500.
            val vibratePreset = prefProvider.getLong("alarm_vibrateType", 500)
            if (vibratePreset != 0L)
                alarmService.vibrate(vibratePreset)

            // Notifications default to on for the main alarm, unlike the pre-alarm.
            if (prefProvider.getBoolean("alarm_isNotify", true)) {
                showNotification()
                cancelNotificationWithDelay()
            }
        }
    }

    private fun showNotification() {
        // With no active workout nothing is shown, but the delayed clear is still scheduled.
        activeWorkoutManager.activeWorkout?.let { w ->
            val workoutUri = "gymup-internal://workouts/${w.id}"
            // The next exercise in a superset takes precedence over the active exercise. If both
            // are null, the deep link falls back to the workout URI.
            val nextWExerciseId = activeWorkoutManager.nextWExerciseInSuperset?.id
                ?: activeWorkoutManager.activeWExercise?.id
            val uri = nextWExerciseId?.let { "gymup-internal://wexercises/$it" }

            // The message asks for a new set when an exercise link exists, and for a new exercise
            // otherwise.
            val str = resProvider.getStr(
                if (uri != null) R.string.notification_letsStartNewSet_msg
                else R.string.notification_letsStartNewExercise_msg
            )

            // Uses the same ALARM_NOTIFICATION_ID as the pre-alarm, with maximum priority and
            // auto-cancel on tap.
            val data = Notif(
                "channelMainAlarm",
                ALARM_NOTIFICATION_ID,
                resProvider.getStr(R.string.bandNotification_timeExpired_msg),
                str,
                R.drawable.ic_timer_off_white_24dp,
                priority = Priority.MAX,
                autoCancel = true,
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
