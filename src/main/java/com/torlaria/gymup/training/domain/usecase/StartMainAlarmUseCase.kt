/*
 * Fires the main alarm as set in preferences. When alarm_enabled is true, light, sound, vibration
 * and notification are each checked and applied independently, in that order. Disabling the alarm
 * skips all four.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.PushRepo

class StartMainAlarmUseCase(
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val alarmRepo: AlarmRepo,
    private val pushRepo: PushRepo,
    private val prefRepo: PrefRepo
) {
    fun execute() {
        val isEnabled = prefRepo.getBoolean("alarm_enabled", true)
        if (!isEnabled) {
            return
        }

        if (prefRepo.getBoolean("alarm_isLight", false)) {
            alarmRepo.lightDisplay()
        }

        val soundType = prefRepo.getString("alarm_soundType", "built_in")
        // Only the value "0" turns sound off. Any other value, including the default "built_in",
        // plays the sound.
        if (soundType != "0") {
            alarmRepo.playMainSoundSmart()
        }

        val vibrateType = prefRepo.getLong("alarm_vibrateType", 500L)
        // This value is passed straight to vibrate. A value of 0 turns vibration off, and the
        // default is 500.
        if (vibrateType != 0L) {
            alarmRepo.vibrate(vibrateType)
        }

        val isNotify = prefRepo.getBoolean("alarm_isNotify", true)
        if (isNotify) {
            pushRepo.pushAlarmNotification(activeWorkoutRepo)
        }
    }
}
