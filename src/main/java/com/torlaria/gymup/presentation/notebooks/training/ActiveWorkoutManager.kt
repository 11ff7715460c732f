/*
 * Tracks the workout in progress and drives its rest timer: it finds the active workout, exercise
 * and set, works out when the rest period ends, and schedules a main alarm and an earlier
 * pre-alarm with AlarmManager. Workout and set listeners registered in init, as well as outside
 * callers, trigger updateAllAsync or updateAllSync, which rebuild all of that state from
 * WorkoutManager on each call. When a wake-up arrives, checkAllAlarms plays sound, vibration,
 * light or notification according to PrefManager settings, at most once per alarm moment. Separate
 * helpers raise the signal stream volume before a workout and restore the saved level afterwards.
 */
package com.torlaria.gymup.presentation.notebooks.training

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.widget.Toast

import androidx.core.app.AlarmManagerCompat
import androidx.core.content.ContextCompat

import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.data.legacy.AlarmHelper
import com.torlaria.gymup.data.legacy.FbManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.data.legacy.PushManager
import com.torlaria.gymup.data.legacy.notebooks.training.Set
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise
import com.torlaria.gymup.data.legacy.notebooks.training.Workout
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager
import com.torlaria.gymup.presentation.AlarmService
import com.torlaria.gymup.presentation.base.activity.My3Activity

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

@SuppressLint("StaticFieldLeak")
object ActiveWorkoutManager {
    /**
     * Every alarm, service start, Toast and system service lookup below goes through this single
     * app instance held by the singleton.
     */
    private val mApp = GymupApp.get()
    private val mAlarmManager =
        mApp.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
    var activeWorkout: Workout? = null
        private set
    var lastFinishedExercise: WExercise? = null
        private set
    var activeWExercise: WExercise? = null
        private set
    var activeSet: Set? = null
        private set

    /**
     * Epoch milliseconds; -1 means no timer is running, and every check below treats values at or
     * below zero as unset.
     */
    var alarmTime: Long = -1 // момент основного сигнала
        private set
    private var mMainAlarmPendingIntent: PendingIntent? = null
    /**
     * Set equal to alarmTime once that moment has been signalled, so a repeated wake-up for the
     * same moment is ignored.
     */
    private var mLastHandledAlarmTime: Long =
        -1 // момент обработки прошлого основного сигнала (чтобы не повторять одно и то же событие)
    /**
     * Epoch milliseconds, equal to alarmTime minus the user's pre-alarm offset; -1 when unset or
     * cleared by the main alarm.
     */
    private var mPreAlarmTime: Long = -1 // момент предупредительного сигнала
    private var mPreAlarmPendingIntent: PendingIntent? = null
    private var mLastHandledPreAlarmTime: Long =
        -1 // момент обработки прошлого предупредительного сигнала

    /** Подавать ли сигнал при наступлении alarmTime и preAlarmTime */
    var isUserExpectingSignal = true
        private set

    /**
     * Negative once the alarm moment has passed, and also whenever alarmTime is -1.
     */
    val leftTime get() = alarmTime - System.currentTimeMillis()

    /** Для суперсета - следующее по кругу упражнение после активного */
    val activeWExerciseSmart: WExercise?
        get() {
            // Rotates through superset members. For example, with children [A, B, C], B yields C
            // and C wraps round to A; a root exercise yields itself, and an exercise absent from
            // its parent's list also yields itself.
            val current = activeWExercise ?: return null
            if (current.isRoot) return current
            val childWExercises = current.parentWExercise.childWExercises
            if (childWExercises.isNullOrEmpty()) return null
            for (i in childWExercises.indices) {
                if (childWExercises[i].id == current.id) {
                    return if (i + 1 < childWExercises.size) childWExercises[i + 1] else childWExercises[0]
                }
            }
            return current
        }

    private var mAlternativeWakeupUsing =
        PrefManager.get().getBoolean("isAlternativeWakeup", false)

    /**
     * Both listeners only queue a background recompute, so callbacks from WorkoutManager never
     * block on the synchronized update.
     */
    init {
        WorkoutManager.get()
            .addWorkoutChangeListener { workout: Workout? ->
                val activeWorkoutId = activeWorkout?._id ?: return@addWorkoutChangeListener
                // Changes to other workouts are ignored; nothing is done while there is no active
                // workout.
                if (workout?._id == activeWorkoutId) {
                    updateAllAsync()
                }
            }

        // Reacts only when the affected set belongs to an exercise still in process, because only
        // that set can start or stop a rest timer.
        WorkoutManager.get()
            .addSetAddOrRemoveListener { set: Set ->
                if (set.owner.state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS
                ) updateAllAsync()
            }
    }

    fun setAlternativeWakeupUsing(alternativeWakeupUsing: Boolean) {
        mAlternativeWakeupUsing = alternativeWakeupUsing
    }

    /**
     * Still lets alarmIfNecessary mark the moment as handled and refresh the notification, but
     * suppresses sound, vibration, light and the alarm notification.
     */
    fun pauseAlarm() {
        isUserExpectingSignal = false
    }

    fun releaseAlarm() {
        isUserExpectingSignal = true
    }

    /**
     * Launches a fresh IO coroutine on each call; the work inside is serialized by the monitor on
     * updateAllSync.
     */
    fun updateAllAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            updateAllSync()
        }
    }

    @Synchronized
    fun updateAllSync() {
        // Order matters: the timers read the active set and the last finished exercise that the
        // search has just filled in.
        searchActiveEntities()
        checkAllTimers()
        if (activeWorkout != null) {
            PushManager.get().updateMainNotification()
        } else {
            // With no workout in process, the alarms are cancelled and the notifications cleared.
            resetEverything()
        }
    }

    /**
     * Shares its monitor with updateAllSync, so a wake-up never sees half-rebuilt timer fields.
     */
    @Synchronized
    fun checkAllAlarms(segment: String): Boolean {
        // Only one signal is handled per call, and the main alarm wins when both moments have
        // passed; the main alarm also clears mPreAlarmTime, so the pre-alarm is not played
        // afterwards.
        if (isAlarmSetAndNotHandledInPast) {
            FbManager.logEventSegment("alarm_wakeUp_foundMoment", segment)
            alarmIfNecessary()
        } else if (isPreAlarmSetAndNotHandledInPast) {
            FbManager.logEventSegment("alarm_wakeUp_foundMoment", segment)
            preAlarmIfNecessary()
        }
        // Reports whether the main alarm is still ahead, judged after any handling above.
        return isAlarmCanHappenInFuture
    }

    /** Очищает поля и отключает сигналы */
    fun resetEverything() {
        activeWorkout = null
        lastFinishedExercise = null
        activeWExercise = null
        activeSet = null
        // This also turns isUserExpectingSignal off until a new timer is started.
        disableTimer()
        PushManager.get().clearNotifications()
        clearAlarms()
    }

    private fun alarmIfNecessary() {
        // Recording the moment before any early return means that a wake-up is consumed even when
        // no workout is active or the user paused signals.
        if (mLastHandledAlarmTime == alarmTime) return

        mLastHandledAlarmTime = alarmTime
        mPreAlarmTime = -1
        if (activeWorkout == null) return

        if (PushManager.get().activeNotification != null) {
            PushManager.get().updateMainNotification()
        }
        if (!isUserExpectingSignal) return

        if (alarmTime > 0) {
            // Stores how many milliseconds late the signal fired relative to its scheduled moment.
            mApp.diffAlarmTime = System.currentTimeMillis() - alarmTime
        }

        // When set, the app plays no sound, vibration or light itself; only the notification is
        // pushed, and it is told that mode.
        val isSystemSignalingOnly = PrefManager.get().getBoolean("isSystemSignalingOnly", false)

        if (!isSystemSignalingOnly) {
            if (PrefManager.get().getBoolean("alarm_isLight", false)) {
                AlarmHelper.get().lightDisplay()
            }
            val alarmSoundType = PrefManager.get()
                .getString("alarm_soundType", "built_in")
            // The string "0" means off; any other sound type lets AlarmHelper pick the sound.
            if (alarmSoundType != "0") {
                AlarmHelper.get().playMainSoundSmart()
            }
            val alarmVibrateType = PrefManager.get()
                .getString("alarm_vibrateType", "500")
            if (alarmVibrateType != "0") {
                // Any value other than "0" is parsed as a number and passed to vibrate.
                AlarmHelper.get().vibrate(alarmVibrateType.toLong())
            }
        }
        if (PrefManager.get().getBoolean("alarm_isNotify", true)) {
            PushManager.get().pushAlarmNotification(isSystemSignalingOnly)
        }
    }

    private fun preAlarmIfNecessary() {
        // Same de-duplication as the main alarm, but keyed on the pre-alarm moment.
        if (mLastHandledPreAlarmTime == mPreAlarmTime) return

        mLastHandledPreAlarmTime = mPreAlarmTime
        if (activeWorkout == null) return

        if (!isUserExpectingSignal) return

        val isSystemSignalingOnly = PrefManager.get().getBoolean("isSystemSignalingOnly", false)

        if (!isSystemSignalingOnly) {
            if (PrefManager.get()
                    .getBoolean("preAlarm_isLight", false)
            ) {
                AlarmHelper.get().lightDisplay()
            }
            val preAlarmSoundType = PrefManager.get()
                .getString("preAlarm_soundType", "built_in")
            if (preAlarmSoundType != "0") {
                AlarmHelper.get().playPreSoundSmart()
            }
            val preAlarmVibrateType = PrefManager.get()
                .getString("preAlarm_vibrateType", "0")
            if (preAlarmVibrateType != "0") {
                AlarmHelper.get().vibrate(preAlarmVibrateType.toLong())
            }
        }
        if (PrefManager.get()
                .getBoolean("preAlarm_isNotify", false)
        ) {
            PushManager.get().pushPreAlarmNotification(isSystemSignalingOnly)
        }
    }

    /**
     * Only true while a timer runs in the future; -1 or a past moment gives false.
     */
    private val isAlarmCanHappenInFuture: Boolean
        get() = alarmTime > System.currentTimeMillis()

    /** Будильник установлен, его момент уже прошёл, но он ещё не обработан */
    private val isAlarmSetAndNotHandledInPast: Boolean
        get() = alarmTime > 0 && alarmTime < System.currentTimeMillis() && alarmTime != mLastHandledAlarmTime

    private val isPreAlarmSetAndNotHandledInPast: Boolean
        get() = mPreAlarmTime > 0 && mPreAlarmTime < System.currentTimeMillis() && mPreAlarmTime != mLastHandledPreAlarmTime

    /**
     * Resets only the fields; the PendingIntents registered with AlarmManager stay in place until
     * clearAlarms runs.
     */
    private fun disableTimer() {
        alarmTime = -1
        mPreAlarmTime = -1
        isUserExpectingSignal = false
    }

    private fun clearAlarms() {
        mMainAlarmPendingIntent?.cancel()
        mPreAlarmPendingIntent?.cancel()
    }

    private fun scheduleAlarmIfNecessary() {
        // A moment that has already passed or is unset is not scheduled.
        if (alarmTime <= System.currentTimeMillis()) return

        val alarmSoundType = PrefManager.get()
            .getString("alarm_soundType", "built_in")
        val alarmVibrateType = PrefManager.get()
            .getString("alarm_vibrateType", "500")
        // Scheduling is skipped when every output (sound, vibration, notification, light) is
        // turned off, because firing would do nothing.
        if (alarmSoundType == "0" && alarmVibrateType == "0" && !PrefManager.get()
                .getBoolean("alarm_isNotify", true) && !PrefManager.get()
                .getBoolean("alarm_isLight", false)
        ) return

        if (mAlarmManager != null) {
            val intent = Intent(mApp, CurrTrainAlarmReceiver::class.java)
            // FLAG_CANCEL_CURRENT replaces any earlier main-alarm intent, so a new rest period
            // supersedes the previous one.
            mMainAlarmPendingIntent = PendingIntent.getBroadcast(
                mApp,
                456,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            if (mMainAlarmPendingIntent != null) {
                // Exact and allowed while idle, so the signal can still arrive when the device is
                // in Doze mode.
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    mAlarmManager,
                    AlarmManager.RTC_WAKEUP,
                    alarmTime,
                    mMainAlarmPendingIntent!!
                )
            }
        }
        // The optional wake-up service is started only while the main notification exists, since a
        // foreground service needs one; otherwise only an analytics event is logged.
        if (mAlternativeWakeupUsing) {
            if (PushManager.get().activeNotification == null) {
                FbManager.logEvent("service_noNotificationForService")
            } else {
                val serviceIntent: Intent = AlarmService.getStartIntent(mApp)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(mApp, serviceIntent)
                } else {
                    mApp.startService(serviceIntent)
                }
            }
        }
    }

    private fun schedulePreAlarmIfNecessary() {
        if (mPreAlarmTime <= System.currentTimeMillis()) return

        val preAlarmSoundType = PrefManager.get()
            .getString("preAlarm_soundType", "built_in")
        val preAlarmVibrateType = PrefManager.get()
            .getString("preAlarm_vibrateType", "500")
        if (preAlarmSoundType == "0" && preAlarmVibrateType == "0" && !PrefManager.get()
                .getBoolean("preAlarm_isNotify", true) && !PrefManager.get()
                .getBoolean("preAlarm_isLight", false)
        ) return

        if (mAlarmManager != null) {
            val intent = Intent(mApp, CurrTrainPreAlarmReceiver::class.java)
            // The pre-alarm has its own receiver and request code, so it lives alongside the main
            // alarm rather than replacing it.
            mPreAlarmPendingIntent = PendingIntent.getBroadcast(
                mApp,
                123,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            if (mPreAlarmPendingIntent != null) {
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    mAlarmManager,
                    AlarmManager.RTC_WAKEUP,
                    mPreAlarmTime,
                    mPreAlarmPendingIntent!!
                )
            }
        }
        if (mAlternativeWakeupUsing) {
            if (PushManager.get().activeNotification == null) {
                FbManager.logEvent("service_noNotificationForService2")
            } else {
                val serviceIntent: Intent = AlarmService.getStartIntent(mApp)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(mApp, serviceIntent)
                } else {
                    mApp.startService(serviceIntent)
                }
            }
        }
    }

    private fun searchActiveEntities() {
        // Everything is cleared first, so each early return below leaves the later fields null.
        activeWorkout = null
        lastFinishedExercise = null
        activeWExercise = null
        activeSet = null

        val lastInProcessWorkout = WorkoutManager.get().lastInProcessWorkout
        if (lastInProcessWorkout == null || lastInProcessWorkout.state != Workout.WorkoutState.WORKOUT_IN_PROCESS) return
        activeWorkout = lastInProcessWorkout
        lastFinishedExercise = lastInProcessWorkout.lastFinishedExercise

        // With no added set, or when that set's exercise is no longer in process, only the workout
        // and the last finished exercise stay set.
        val set = lastInProcessWorkout.lastAddedSet ?: return
        val owner = set.owner
        if (owner.state != WExercise.WExerciseState.WEXERCISE_IN_PROCESS) return

        activeSet = set
        activeWExercise = owner
    }

    private fun checkAllTimers() {
        // Starts from a stopped timer, so any branch below that schedules nothing leaves alarmTime
        // at -1.
        disableTimer()
        val set = activeSet
        if (set == null) {
            // Without an active set, the rest after the last finished exercise is timed instead.
            processFinishedWExerciseAlarm()
            return
        }
        val wExercise = set.owner
        if (wExercise.isRoot) { // если упражнение не в суперсете
            val restAfterSeconds =
                if (set.effort == 1) wExercise.restAfterWarming else wExercise.restAfterWorking
            processSetAlarm(set.finishDateTime, restAfterSeconds)
        } else { // если суперсет
            val parentWExercise = wExercise.parentWExercise
            // Refreshes the parent's superset figures before they are read below.
            parentWExercise.findSupersetParams()
            // A superset timer runs only when all members have the same number of sets; otherwise
            // no rest alarm is set.
            if (parentWExercise.minSetsAmount == parentWExercise.maxSetsAmount) {
                val restAfterSeconds =
                    if (parentWExercise.isLastLoopWarming) parentWExercise.restAfterWarming else parentWExercise.restAfterWorking
                processSetAlarm(set.finishDateTime, restAfterSeconds)
            }
        }
    }

    /**
     * @param lastSetDateTime мс прошедшие с 1970
     * @param seconds время отдыха
     */
    private fun processSetAlarm(lastSetDateTime: Long, seconds: Int) {
        // A rest of -1 seconds means no timer is kept for this set.
        if (seconds == -1) { // таймер не ведем
            disableTimer()
            return
        }
        // For example, a set finished at T with 90 seconds of rest gives T + 90000; with a 10000
        // ms pre-alarm offset the pre-alarm falls at T + 80000.
        val totalTimerTime = lastSetDateTime + TimeUnit.SECONDS.toMillis(seconds.toLong())
        if (System.currentTimeMillis() < totalTimerTime) {
            My3Activity.sAlarmType = 1 // 1 - set; 2 - wExercise
            alarmTime = totalTimerTime
            mPreAlarmTime = totalTimerTime - PrefManager.get().preAlarmTimeMs
            isUserExpectingSignal = true
            // Both moments are scheduled only if they still lie in the future, so a rest shorter
            // than the offset has no pre-alarm.
            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        } else {
            disableTimer()
        }
    }

    private fun processFinishedWExerciseAlarm() {
        val lastFinishedWExerciseDateTime: Long
        // With no finished exercise there is no timer, and disableTimer from checkAllTimers
        // already left the fields cleared.
        val lastWExercise = lastFinishedExercise ?: return
        lastFinishedWExerciseDateTime = lastWExercise.finishDateTime

        val lastWExerciseRestAfter =
            lastWExercise.restAfterExercise
        // A rest of -1 seconds gives an end one second before the finish time, which is already
        // past, so nothing is scheduled.
        val lastWExerciseTimerEndTime = lastFinishedWExerciseDateTime +
                TimeUnit.SECONDS.toMillis(lastWExerciseRestAfter.toLong())
        if (System.currentTimeMillis() < lastWExerciseTimerEndTime) { // если сейчас раньше уведом.
            My3Activity.sAlarmType = 2 // 1 - set; 2 - wExercise
            alarmTime = lastWExerciseTimerEndTime
            mPreAlarmTime = lastWExerciseTimerEndTime - PrefManager.get().preAlarmTimeMs
            isUserExpectingSignal = true
            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        }
    }

    fun checkVolumeBeforeWorkout() {
        // The saved level is dropped first, so if this call changes nothing,
        // checkVolumeAfterWorkout finds no stale value to restore.
        PrefManager.get().remove("volumeBeforeWorkout")
        val am = mApp.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return

        // Не меняем громкость, если это вайбро или уведомление, а не звуковой сигнал
        if (AlarmHelper.get().streamType == AudioManager.STREAM_NOTIFICATION
            && am.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) {
            Toast.makeText(mApp, R.string.workout_silentMode_hint, Toast.LENGTH_LONG).show()
            return
        }

        // Если сигнал на музыке - а там трек играет, то ничего не делаем
        if (AlarmHelper.get().streamType == AudioManager.STREAM_MUSIC && am.isMusicActive) return
        val desiredVol = PrefManager.get()
            .getFloat("desiredVolume", 0.8f)
        // A desired volume of zero or less leaves the volume untouched.
        if (desiredVol <= 0f) return
        val minVolume = 0
        val maxVolume = am.getStreamMaxVolume(AlarmHelper.get().streamType)
        // Scales linearly over the stream range; for example, a maximum of 15 with 0.8 gives 12.
        val volume = (minVolume + (maxVolume - minVolume) * desiredVol).toInt()

        val currentVolume = am.getStreamVolume(AlarmHelper.get().streamType)
        // Already at the target, nothing is saved, so nothing will be restored later.
        if (currentVolume == volume) return

        try {
            am.setStreamVolume(
                AlarmHelper.get().streamType,
                volume,
                0
            )
        } catch (e: Exception) {
            Timber.e(e)
            return
        }
        // The previous level is saved only after the change succeeded, ready for
        // checkVolumeAfterWorkout.
        PrefManager.get().save("volumeBeforeWorkout", currentVolume)
        val volumePercent = (desiredVol * 100).toInt()
        // The message wording depends on whether the change was an increase or a decrease, and it
        // shows the desired percentage, not the resulting step.
        val message: String = if (currentVolume < volume) {
            mApp.getString(R.string.workout_volumeIncreased_msg, volumePercent)
        } else {
            mApp.getString(R.string.workout_volumeDecreased_msg, volumePercent)
        }
        Toast.makeText(mApp, message, Toast.LENGTH_SHORT).show()
    }

    fun checkVolumeAfterWorkout() {
        if (!PrefManager.get().getBoolean("restoreVolumeAfterWorkout", true)) return
        val am = mApp.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return

        // Не меняем громкость, если это вайбро или уведомление, а не звуковой сигнал
        if (AlarmHelper.get().streamType == AudioManager.STREAM_NOTIFICATION
            && am.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) return

        // Если сигнал на музыке - а там трек играет, то ничего не делаем
        if (AlarmHelper.get().streamType == AudioManager.STREAM_MUSIC && am.isMusicActive) return
        val toBeVol = PrefManager.get().getInt("volumeBeforeWorkout", -1)
        // A value of -1 means no level was saved by checkVolumeBeforeWorkout.
        if (toBeVol < 0) return
        // If the stream is already at the saved level, the key stays stored and no message is
        // shown.
        if (toBeVol == am.getStreamVolume(AlarmHelper.get().streamType)) return
        try {
            am.setStreamVolume(
                AlarmHelper.get().streamType,
                toBeVol,
                0
            )
        } catch (e: Exception) {
            Timber.e(e)
            return
        }
        // Removed only after a successful restore, so a failed attempt can be retried on a later
        // call.
        PrefManager.get().remove("volumeBeforeWorkout")
        Toast.makeText(mApp, R.string.workout_volumeRestored_msg, Toast.LENGTH_SHORT).show()
    }
}
