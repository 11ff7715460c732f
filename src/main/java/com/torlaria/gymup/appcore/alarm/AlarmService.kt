/*
 * Defines the alarm contract: mutable settings for sound streams, priority and timing, actions for
 * sound, vibration and waking the screen, and scheduling of a main or preparatory alarm at a given
 * time. Fired alarms arrive as AlarmType values on alarmEventsFlow. Only regAlarmEvent has a
 * default body, and that body does nothing.
 */
package com.torlaria.gymup.appcore.alarm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface AlarmService {
    var preAlarmStreamType: Int
    var mainAlarmStreamType: Int
    var increasedPriority: Boolean
    var alarmPermissionSuggestionTime: Long?
    var lastAlarmOverdueNotificationTime: Long?
    var diffAlarmTime: Long

    fun clearAlarms()
    fun enableNormalRingerMode()
    fun isExactAlarmPossible(): Boolean
    fun playPreSoundSmart()
    fun playMainSoundSmart()
    fun playIntervalTimerAlarmSound()
    fun loadSounds()
    fun vibrate(duration: Long)
    fun lightDisplay()
    fun scheduleAlarm(alarmType: AlarmType, alarmTime: Long)

    /**
     *  Flow of alarm events
     */
    val alarmEventsFlow: Flow<AlarmType>
    /**
     * As a StateFlow it gives each collector the current permission state at once, then each later
     * change.
     */
    fun listenAlarmPermission(): StateFlow<Boolean>

    fun regAlarmEvent(alarmType: AlarmType) {}
}
