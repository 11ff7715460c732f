/*
 * Fires the pre-alarm with the same steps as the main alarm, but from preAlarm_* keys. Vibration
 * and notification default to off here. The sound it plays is the pre sound.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.PushRepo

class StartPreAlarmUseCase(
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val alarmRepo: AlarmRepo,
    private val pushRepo: PushRepo,
    private val prefRepo: PrefRepo
) {
    fun execute() {
        val isEnabled = prefRepo.getBoolean("preAlarm_enabled", true)
        if (!isEnabled) {
            return
        }

        if (prefRepo.getBoolean("preAlarm_isLight", false)) {
            alarmRepo.lightDisplay()
        }

        val soundType = prefRepo.getString("preAlarm_soundType", "built_in")
        if (soundType != "0") {
            alarmRepo.playPreSoundSmart()
        }

        val vibrateType = prefRepo.getLong("preAlarm_vibrateType", 0L)
        // The default of 0 means no vibration unless the preference is set.
        if (vibrateType != 0L) {
            alarmRepo.vibrate(vibrateType)
        }

        val isNotify = prefRepo.getBoolean("preAlarm_isNotify", false)
        // The notification defaults to off, unlike in the main alarm.
        if (isNotify) {
            pushRepo.pushPreAlarmNotification(activeWorkoutRepo)
        }
    }
}
