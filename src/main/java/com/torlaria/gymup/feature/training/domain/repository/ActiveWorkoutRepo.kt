package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the state of the workout in progress: the active exercise and set, and the rest timer with
 * its alarm and pre-alarm times.
 */
interface ActiveWorkoutRepo {
    var lastFinishedExercise: WExercise?

    val activeWorkout: Workout?

    /** Flow of the active workout. */
    fun listenActiveWorkout(): StateFlow<Workout?>

    var activeWExercise: WExercise?

    /** The next exercise in a superset. */
    var nextWExerciseInSuperset: WExercise?

    val activeWExerciseSmart: WExercise?

    var activeSet: WSet?

    var isUserExpectingSignal: Boolean

    /** Remaining timer time in ms. */
    val leftTimeMs: Long

    /** Remaining timer time in sec. */
    val leftTimeSec: Int

    var timerType: TimerType

    var alarmTime: Long?

    var preAlarmTime: Long?

    var lastHandledAlarmTime: Long?

    var lastHandledPreAlarmTime: Long?

    val tickFlow: SharedFlow<Unit>

    fun increaseAlarmTime()

    fun decreaseAlarmTime()

    fun releaseAlarm()

    fun pauseAlarm()

    /**
     * Re-posts the main notification.
     * @param reason a reason or trace of a call site
     */
    fun updateMainNotification(reason: String)

    fun restartTimersTicker()

    fun resetEverything()

    fun isAlarmCanHappenInFuture(): Boolean

    fun isAlarmSetAndNotHandledInPast(): Boolean

    fun isPreAlarmSetAndNotHandledInPast(): Boolean

    fun checkVolumeAfterWorkout()

    fun checkVolumeAndRingerModeBeforeWorkout()

    /**
     * Takes an action string, like the reason passed to updateMainNotification.
     */
    fun updateAllSync(action: String)
}
