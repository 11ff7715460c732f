/*
 * Declares the alarm side of a workout timer without implementing it: settings held as mutable
 * properties (stream types, a time offset, timestamps that may be absent), actions that sound,
 * vibrate or light the screen, and exact-alarm scheduling whose permission state is observable as
 * a StateFlow.
 */
package com.torlaria.gymup.training.domain.repository

import kotlinx.coroutines.flow.StateFlow

/**
 * The workout's alarms: sounds, vibration and the screen light, and the moments scheduled with the
 * system's AlarmManager.
 */
interface AlarmRepo {
    var mainAlarmStreamType: Int
    var preAlarmStreamType: Int
    var diffAlarmTime: Long
    var lastAlarmOverdueNotificationTime: Long?
    var increasedPriority: Boolean
    var alarmPermissionSuggestionTime: Long?

    fun loadSounds()
    fun playMainSoundSmart()
    fun playPreSoundSmart()
    fun lightDisplay()
    fun vibrate(duration: Long)
    fun playIntervalTimerAlarmSound()
    fun isExactAlarmPossible(): Boolean
    fun listenAlarmPermission(): StateFlow<Boolean>
    fun scheduleAlarm(alarmType: AlarmType, alarmTime: Long)
    fun clearAlarms()
    fun enableNormalRingerMode()
}
