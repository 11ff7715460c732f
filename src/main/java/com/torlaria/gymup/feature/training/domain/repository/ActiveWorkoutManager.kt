/*
 * Declares the state and controls around one active workout: a read-only activeWorkout, settable
 * exercise, set, timer and alarm-time fields, alarm adjustment and reset calls, and flows for
 * observers. Every var can be reassigned by any caller, so all holders of one implementation share
 * these values.
 */
package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface ActiveWorkoutManager {
    /**
     * Read-only through this interface, unlike the var fields that follow.
     */
    val activeWorkout: Workout?
    var activeWExercise: WExercise?
    var nextWExerciseInSuperset: WExercise?
    fun getActiveWExerciseSmart(): WExercise?
    var activeSet: WSet?
    var lastFinishedExercise: WExercise?
    var timerType: TimerType?
    var preAlarmTime: Long?
    var alarmTime: Long?
    var lastHandledPreAlarmTime: Long?
    var lastHandledAlarmTime: Long?
    var isUserExpectingSignal: Boolean
    fun restartTimersTicker()
    fun listenActiveWorkout(): StateFlow<Workout?>
    fun updateMainNotification(reason: String)
    fun increaseAlarmTime()
    fun decreaseAlarmTime()
    fun pauseAlarm()
    fun releaseAlarm()
    fun checkVolumeAndRingerModeBeforeWorkout()
    fun checkVolumeAfterWorkout()
    fun resetEverything()
    fun isAlarmCanHappenInFuture(): Boolean
    fun isAlarmSetAndNotHandledInPast(): Boolean
    fun isPreAlarmSetAndNotHandledInPast(): Boolean
    fun updateAllSync(action: String)
    /**
     * Seconds come back as Int and milliseconds as Long, since an Int of milliseconds would
     * overflow past about 24.8 days.
     */
    fun getLeftTimeSec(): Int
    fun getLeftTimeMs(): Long
    val tickFlow: SharedFlow<Unit>
}
