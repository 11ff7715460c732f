/*
 * Keeps the in-memory state of the workout in progress and turns its rest periods into timed
 * signals. updateAllSync rebuilds that state. searchActiveEntities finds the workout, its last
 * finished root exercise and the active set. checkAllTimers then derives the alarm and pre-alarm
 * times from a finish time plus rest seconds and schedules them as exact AlarmManager broadcasts.
 * Later wakeups call checkAllAlarms, which fires sound, vibration, light or a notification for a
 * past-due time, at most once per timestamp. Changes to the active workout reported by
 * WorkoutManager trigger a refresh. Separate helpers raise the stream volume before a workout and
 * restore it afterwards.
 */
package com.torlaria.gymup.training.ui

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.AlarmManagerCompat
import androidx.core.content.ContextCompat

import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.AlarmHelper
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.PushManager
import com.torlaria.gymup.common.ui.AlarmService
import com.torlaria.gymup.common.ui.base.activity.My3Activity
import com.torlaria.gymup.training.data.CurrTrainAlarmReceiver
import com.torlaria.gymup.training.data.CurrTrainPreAlarmReceiver
import com.torlaria.gymup.training.model.Set
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import timber.log.Timber

object ActiveWorkoutManager {
    private val app = GymupApp.get()
    /**
     * The safe cast yields null when the service is unavailable; scheduling then silently does
     * nothing.
     */
    private val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

    // active workout entities
    var activeWorkout: Workout? = null // workout in process
        private set
    var lastFinishedExercise: WExercise? = null // last root finished wExercise
        private set
    var activeWExercise: WExercise? = null // exercise in process (workout in process - last w/o set)
        private set
    /**
     * Publicly writable; searchActiveEntities clears it and sets it only when the next superset
     * entry is a WExercise.
     */
    var nextWExerciseInSuperset: WExercise? = null
    var activeSet: Set? = null // last added set of the active workout
        private set

    // timers
    var alarmTime: Long = -1
        private set
    /**
     * Each handled time is compared with its current time so the same timestamp signals once; -1
     * means none, for both current and handled values.
     */
    private var lastHandledAlarmTime: Long = -1 // to handle the same time once
    private var preAlarmTime: Long = -1
    private var lastHandledPreAlarmTime: Long = -1

    /**
     * Whether the user gets a signal when the alarm comes.
     * Pause alarm and release alarm allow (or not) the user to know about alarm with a signal.
     */
    var isUserExpectingSignal = true
        private set

    /**
     * Assigned only when an alarm is actually scheduled, which is why clearAlarms checks
     * isInitialized before cancelling.
     */
    private lateinit var mainAlarmPendingIntent: PendingIntent
    private lateinit var preAlarmPendingIntent: PendingIntent

    /**
     * FLAG_IMMUTABLE exists only from API 23 (M). FLAG_CANCEL_CURRENT drops any earlier matching
     * pending intent, so rescheduling replaces the old alarm rather than keeping it.
     */
    @Suppress("deprecation")
    private val cancelFlags: Int by lazy {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            PendingIntent.FLAG_CANCEL_CURRENT
        else
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
    /**
     * Starting at -1 lets the first missing-permission warning pass the interval check
     * immediately.
     */
    private var lastAlarmProblemToastTime = -1L

    // Also launches AlarmService when alarms are scheduled
    var alternativeWakeupUsing: Boolean =
        PrefManager.get().getBoolean("isAlternativeWakeup", false)

    /**
     * Runs on first access of the object and stays subscribed on an IO scope with no owner to
     * cancel it. Only emissions equal to the active workout id cause a refresh.
     */
    init {
        WorkoutManager.listenWorkoutChange()
            .filter { it == activeWorkout?._id }
            .onEach { updateAllAsync() }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * Milliseconds until the alarm; negative once it has passed, and hugely negative while
     * alarmTime is the -1 sentinel.
     */
    val leftTime: Long
        get() {
            return alarmTime - System.currentTimeMillis()
        }

    /**
     * A root exercise is returned as is. For a superset child, the next sibling is returned,
     * wrapping around: with children A, B, C, active B gives C and active C gives A. If the id is
     * not found among the children, the active exercise itself comes back. Null or empty children
     * give null.
     */
    fun getActiveWExerciseSmart(): WExercise? {
        val activeWExercise = activeWExercise ?: return null
        if (activeWExercise.isRoot) {
            return activeWExercise
        }
        val childWExercises = activeWExercise.parentWExercise.childWExercises
        if (childWExercises.isNullOrEmpty()) {
            return null
        }
        childWExercises.forEachIndexed { index, wExercise ->
            if (wExercise.id == activeWExercise.id) {
                return (if (index + 1 < childWExercises.size) {
                    childWExercises[index + 1]
                } else {
                    childWExercises[0]
                })
            }
        }
        return activeWExercise
    }

    /**
     * Only mutes signalling. The scheduled broadcasts still arrive, and alarmIfNecessary marks the
     * time as handled without sound.
     */
    fun pauseAlarm() {
        isUserExpectingSignal = false
    }

    fun releaseAlarm() {
        isUserExpectingSignal = true
    }

    /**
     * Find active workout & wExercise, set timer. And update notifications
     */
    fun updateAllAsync() {
        // Each call starts a fresh scope, so the rebuild runs off the calling thread and is not
        // tied to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            updateAllSync()
        }
    }

    @Synchronized
    fun updateAllSync() {
        // The search must come first because checkAllTimers reads activeSet and
        // lastFinishedExercise. Timers are set before the notification refresh so it can show the
        // new alarmTime.
        searchActiveEntities()
        checkAllTimers()
        if (activeWorkout != null)
            PushManager.updateMainNotification()
        else
            resetEverything()
    }

    /**
     * @return is there a future alarm
     */
    @Synchronized
    fun checkAllAlarms(segment: String): Boolean {
        // The main alarm takes priority, and at most one signal fires per call. alarmIfNecessary
        // also clears preAlarmTime, so an overdue pre-alarm is not played after the main one.
        if (isAlarmSetAndNotHandledInPast()) {
            AnalyticManager.logEvent("alarm_wakeUp_foundMoment", segment)
            alarmIfNecessary()
        } else if (isPreAlarmSetAndNotHandledInPast()) {
            AnalyticManager.logEvent("alarm_wakeUp_foundMoment", segment)
            preAlarmIfNecessary()
        }

        // Evaluated after any firing; true only while alarmTime is still ahead of now.
        return isAlarmCanHappenInFuture()
    }

    /**
     * The handled timestamps are kept, so a time already signalled will not fire again after a
     * reset.
     */
    fun resetEverything() {
        activeWorkout = null
        lastFinishedExercise = null
        activeWExercise = null
        activeSet = null
        disableTimer()
        PushManager.clearNotifications()
        clearAlarms()
    }

    /**
     * Sets the desired volume, remembers the previous one and sends toast about it
     */
    fun checkVolumeBeforeWorkout() {
        // The stored volume is removed first, so any early return below leaves nothing for
        // checkVolumeAfterWorkout to restore.
        PrefManager.get().remove("volumeBeforeWorkout")
        val app = app
        val am = app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return

        // если на беззвучке и тренировка по звуковому сигналу, то волшебных изменений напрямую нельзя вносить
        if (AlarmHelper.get().streamType == AudioManager.STREAM_NOTIFICATION
            && am.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) {
            app.toastLong(R.string.workout_silentMode_hint)
            return
        }

        if (AlarmHelper.get().streamType == AudioManager.STREAM_MUSIC
            && am.isMusicActive
        ) return // если уже играет музыка, не трогаем её

        // A fraction of the stream maximum; zero or below turns the adjustment off.
        val volumePercent = PrefManager.get().getFloat("desiredVolume", 0.8f)
        if (volumePercent <= 0) {
            return
        }

        val volumeMin = 0
        val volumeMax = am.getStreamMaxVolume(AlarmHelper.get().streamType)
        // With volumeMin 0 this is max times the fraction, truncated: max 15 at 0.8 gives 12.
        val volumeNew: Int = (volumeMin + (volumeMax - volumeMin) * volumePercent).toInt()

        val volumeCurrent: Int = am.getStreamVolume(AlarmHelper.get().streamType)
        if (volumeCurrent == volumeNew) {
            return
        }
        // setStreamVolume can throw; on failure nothing is saved and no toast is shown.
        try {
            am.setStreamVolume(AlarmHelper.get().streamType, volumeNew, 0)
        } catch (pass: Exception) {
            Timber.e(pass)
            return
        }
        // Saved only after a successful change, so the restore undoes exactly this change.
        PrefManager.get().save("volumeBeforeWorkout", volumeCurrent)
        // The fraction becomes a whole percent for the message, e.g. 0.8 gives 80.
        val desiredVolumeP = (volumePercent * 100).toInt()
        val msgRes: String
        if (volumeCurrent < volumeNew) {
            msgRes = app.getString(R.string.workout_volumeIncreased_msg, desiredVolumeP)
        } else {
            msgRes = app.getString(R.string.workout_volumeDecreased_msg, desiredVolumeP)
        }
        app.toast(msgRes)
    }

    /**
     * Restores the volume saved before workout, if any, and sends toast about it
     */
    fun checkVolumeAfterWorkout() {
        // Restoring is on unless the preference is explicitly false.
        val restoreVolumeAfterWorkout = PrefManager.get().getBoolean("restoreVolumeAfterWorkout", true)
        if (!restoreVolumeAfterWorkout) return;

        val app = app
        val am = app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return

        // если на беззвучке, то брэк
        if (AlarmHelper.get().streamType == AudioManager.STREAM_NOTIFICATION
            && am.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) {
            return
        }

        if (AlarmHelper.get().streamType == AudioManager.STREAM_MUSIC
            && am.isMusicActive
        ) return // если уже играет музыка, не трогаем её

        // -1 marks that no volume was changed before the workout.
        val previousVolume = PrefManager.get().getInt("volumeBeforeWorkout", -1)
        if (previousVolume < 0) {
            return
        }

        val desiredVolume = previousVolume
        val currentVolume = am.getStreamVolume(AlarmHelper.get().streamType)
        if (desiredVolume == currentVolume) {
            return
        }
        try {
            am.setStreamVolume(AlarmHelper.get().streamType, desiredVolume, 0)
        } catch (pass: Exception) {
            Timber.e(pass)
            return
        }
        // Cleared after restoring so a repeated call does nothing.
        PrefManager.get().remove("volumeBeforeWorkout")
        app.toast(R.string.workout_volumeRestored_msg)
    }

    /**
     * Searches for the last workout in process and wExercise in process (workout in process - last w/o set)
     */
    private fun searchActiveEntities() {
        // Everything is cleared first so a failed lookup leaves no stale entities behind.
        activeWorkout = null
        lastFinishedExercise = null
        activeWExercise = null
        activeSet = null
        nextWExerciseInSuperset = null

        // The state check means a returned workout that is not in process yields no active workout
        // at all.
        val lastInProcessWorkout = WorkoutManager.getLastInProcessWorkout()?.takeIf {
            it.state == Workout.WorkoutState.WORKOUT_IN_PROCESS
        } ?: return
        activeWorkout = lastInProcessWorkout

        // last finished root wExercise
        lastFinishedExercise = lastInProcessWorkout.lastFinishedRootExercise

        // A workout without sets keeps only the workout and last finished exercise, so the timer
        // comes from the finished exercise.
        val lastActiveSet = activeWorkout?.lastAddedSet ?: return

        // look child wExercise if necessary
        val activeWExercise = lastActiveSet.owner
        // If the last set's exercise is no longer in process, activeSet stays null and
        // checkAllTimers falls back to the finished-exercise rest.
        if (activeWExercise.state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS) {
            this.activeSet = lastActiveSet
            this.activeWExercise = activeWExercise
            if (activeWExercise.isInsideSuperset)
                activeWExercise.nextExerciseInSuperset?.let {
                    if (it is WExercise)
                        nextWExerciseInSuperset = it
                }
        }
    }

    /**
     * Sets timer for the active set or, if there is no active set, for the last finished exercise
     */
    private fun checkAllTimers() {
        // The timer is disabled up front so every branch that schedules nothing leaves it off.
        disableTimer()
        activeSet?.let { set ->
            val activeWExercise = set.owner
            if (activeWExercise.isRoot) {
                // Effort 1 selects the warm-up rest; any other value selects the working rest.
                val restSeconds = (if (set.effort == 1) activeWExercise.restAfterWarming else activeWExercise.restAfterWorking)
                processSetAlarm(set.finishDateTime, restSeconds)
            } else {
                val parentWExercise = activeWExercise.parentWExercise
                val lastInSuperset = parentWExercise.childWExercises.lastOrNull()
                // Only a set of the superset's last child starts the superset rest; sets of
                // earlier children leave the timer disabled.
                if (lastInSuperset != null && set.wExerciseId == lastInSuperset.id) {
                    val lastSetInLastInSuperset = lastInSuperset.lastSet
                    if (lastSetInLastInSuperset != null) {
                        // set of the last exercise in superset - rest of the superset is used
                        val restSeconds = (if (lastSetInLastInSuperset.effort == 1) parentWExercise.restAfterWarming else parentWExercise.restAfterWorking)
                        processSetAlarm(set.finishDateTime, restSeconds)
                    }
                }
            }
        } ?: run {
            // in case last exercise was finished recently, we should set alarm for it
            processFinishedWExerciseAlarm()
        }
    }

    /**
     * Disables timer if rest time = -1 (means "no rest")
     * Schedules alarm if rest after set ends in future
     * @param finishDateTime set finished time (milliseconds)
     * @param rest is rest seconds that needed after set. If -1 - should not process alarm
     */
    private fun processSetAlarm(finishDateTime: Long, rest: Int) {
        // -1 rest means the timer is turned off instead of scheduled.
        if (rest == -1) {
            disableTimer()
            return
        }
        // Example: finish 1,000,000 ms with 60 s rest gives 1,060,000. With a 10,000 ms pre-alarm
        // preference, preAlarmTime is 1,050,000.
        val alarmTime = finishDateTime + TimeUnit.SECONDS.toMillis(rest.toLong())
        if (System.currentTimeMillis() < alarmTime) {
            My3Activity.sAlarmType = 1 // after set
            this.alarmTime = alarmTime
            preAlarmTime = alarmTime - PrefManager.get().preAlarmTimeMs
            isUserExpectingSignal = true

            // Each scheduler skips its own time if it has already passed, so a pre-alarm offset
            // longer than the rest schedules only the main alarm.
            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        } else {
            // A rest that is already over produces no timer, so old sets never signal.
            disableTimer()
        }
    }

    /**
     * Schedules alarm if rest after the last finished wExercise ends in future
     */
    private fun processFinishedWExerciseAlarm() {
        val finExercise = lastFinishedExercise ?: return
        // Rest after a whole exercise is counted from that exercise's finish time.
        val alarmTime = finExercise.finishDateTime + TimeUnit.SECONDS.toMillis(finExercise.restAfterExercise.toLong())
        if (System.currentTimeMillis() < alarmTime) {
            My3Activity.sAlarmType = 2 // after exercise
            this.alarmTime = alarmTime
            preAlarmTime = alarmTime - PrefManager.get().preAlarmTimeMs
            isUserExpectingSignal = true

            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        }
    }

    /**
     * Marking the time handled before any other check consumes it even when no signal follows.
     * Resetting preAlarmTime stops an overdue pre-alarm firing afterwards.
     */
    private fun alarmIfNecessary() {
        if (lastHandledAlarmTime == alarmTime)
            return
        lastHandledAlarmTime = alarmTime
        preAlarmTime = -1

        if (activeWorkout == null) return

        // The notification is refreshed even when the user has paused the signal.
        if (PushManager.activeNotification != null)
            PushManager.updateMainNotification()

        if (!isUserExpectingSignal) {
            return
        }

        if (alarmTime > 0) {
            // Records how late the signal is relative to the scheduled time, in milliseconds.
            app.diffAlarmTime = System.currentTimeMillis() - alarmTime
        }

        // In system-only mode, sound, vibration and light are skipped; only the notification is
        // pushed, with the flag passed on.
        val isSystemSignaling = PrefManager.get().getBoolean("isSystemSignalingOnly", false)
        if (!isSystemSignaling) {
            if (PrefManager.get().getBoolean("alarm_isLight", false)) {
                AlarmHelper.get().lightDisplay()
            }
            val soundPath = PrefManager.get().getString("alarm_soundType", "built_in")
            if ("0" != soundPath) {
                AlarmHelper.get().playMainSoundSmart()
            }
            // "0" disables vibration; any other value is parsed as a duration in milliseconds, 500
            // by default.
            val vibrateTime = PrefManager.get().getString("alarm_vibrateType", "500")
            if ("0" != vibrateTime) {
                AlarmHelper.get().vibrate(vibrateTime.toLong())
            }
        }
        if (PrefManager.get().getBoolean("alarm_isNotify", true)) {
            PushManager.pushAlarmNotification(isSystemSignaling)
        }
    }

    private fun preAlarmIfNecessary() {
        // Same once-per-timestamp rule as the main alarm, without a notification refresh.
        if (lastHandledPreAlarmTime == preAlarmTime)
            return
        lastHandledPreAlarmTime = preAlarmTime

        if (activeWorkout == null) return

        if (!isUserExpectingSignal) {
            return
        }

        val isSystemSignaling = PrefManager.get().getBoolean("isSystemSignalingOnly", false)
        if (!isSystemSignaling) {
            if (PrefManager.get().getBoolean("preAlarm_isLight", false)) {
                AlarmHelper.get().lightDisplay()
            }
            val soundPath = PrefManager.get().getString("preAlarm_soundType", "built_in")
            if ("0" != soundPath) {
                AlarmHelper.get().playPreSoundSmart()
            }
            val vibrateTime = PrefManager.get().getString("preAlarm_vibrateType", "0")
            if ("0" != vibrateTime) {
                AlarmHelper.get().vibrate(vibrateTime.toLong())
            }
        }
        // Pre-alarm notifications are off unless enabled.
        if (PrefManager.get().getBoolean("preAlarm_isNotify", false)) {
            PushManager.pushPreAlarmNotification(isSystemSignaling)
        }
    }

    /**
     * Looks at alarm time and tells if alarm time has already passed
     * @return true if alarm set to future and vice versa
     */
    private fun isAlarmCanHappenInFuture(): Boolean {
        return alarmTime > System.currentTimeMillis()
    }

    /**
     * @return true if alarm set to past and not triggered
     */
    private fun isAlarmSetAndNotHandledInPast(): Boolean {
        // The > 0 test excludes the -1 sentinel used when no timer is set.
        return (alarmTime > 0 && alarmTime < System.currentTimeMillis() && alarmTime != lastHandledAlarmTime)
    }

    /**
     * @return true if pre alarm set to past and not triggered
     */
    private fun isPreAlarmSetAndNotHandledInPast(): Boolean {
        return (preAlarmTime > 0 && preAlarmTime < System.currentTimeMillis()
                && preAlarmTime != lastHandledPreAlarmTime)
    }


    /**
     * Also clears the expectation flag, so nothing signals until a new timer turns it back on.
     */
    private fun disableTimer() {
        alarmTime = -1
        preAlarmTime = -1
        isUserExpectingSignal = false
    }

    /**
     * Cancelling the pending intents stops scheduled broadcasts; the stored times are left for the
     * caller to reset.
     */
    private fun clearAlarms() {
        if (::mainAlarmPendingIntent.isInitialized)
            mainAlarmPendingIntent.cancel()
        if (::preAlarmPendingIntent.isInitialized)
            preAlarmPendingIntent.cancel()
    }

    private fun scheduleAlarmIfNecessary() {
        if (alarmTime <= System.currentTimeMillis()) return

        // проверим, активирован ли какой-нибудь сигнал
        val soundPath = PrefManager.get().getString("alarm_soundType", "built_in")
        val vibrateTime = PrefManager.get().getString("alarm_vibrateType", "500")
        val isNotify = PrefManager.get().getBoolean("alarm_isNotify", true)
        val isLight = PrefManager.get().getBoolean("alarm_isLight", false)
        // When every kind of signal is off, no wakeup is scheduled at all.
        if ("0" == soundPath && "0" == vibrateTime && !isNotify && !isLight) {
            return
        }

        alarmManager?.let {
            val alarmIntent = Intent(app, CurrTrainAlarmReceiver::class.java)
            // Request code 456 keeps this pending intent distinct from the pre-alarm one (123) for
            // the same app context.
            mainAlarmPendingIntent = PendingIntent.getBroadcast(
                app,
                456,
                alarmIntent,
                cancelFlags
            )
            setExactAlarmIfPossibleOrNotifyUser(alarmTime, mainAlarmPendingIntent)
        }

        // A foreground service needs a notification to attach to; without an active one the start
        // is skipped and only logged.
        if (alternativeWakeupUsing) {
            // according to current using of service it needs notification
            if (PushManager.activeNotification == null) {
                AnalyticManager.logEvent("service_noNotificationForService")
            } else {
                ContextCompat.startForegroundService(app, AlarmService.getStartIntent(app))
            }
        }
    }

    private fun setExactAlarmIfPossibleOrNotifyUser(
        timeMs: Long,
        pendingIntent: PendingIntent?
    ) {
        val am = alarmManager ?: return
        if (pendingIntent == null) {
            return
        }
        // canScheduleExactAlarms exists from API 31. Without the permission no alarm is set, so
        // signals depend on checkAllAlarms being called some other way.
        if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
            // without the exact alarm permission only warn the user
            notifyUserIfNotOften()

            return
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device; the idle-allowing variant still
        // fires during Doze.
        AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, timeMs, pendingIntent)
    }

    private fun notifyUserIfNotOften() {
        val now = System.currentTimeMillis()
        if (now - lastAlarmProblemToastTime > 600000) { // чтобы не показывать тост лишний раз, раз в 10 минут
            lastAlarmProblemToastTime = now
            // Posted to the main looper because callers may run on an IO coroutine, where a toast
            // cannot be shown.
            Handler(Looper.getMainLooper()).post {
                app.toast(R.string.alarm_noExactAlarmPermission_error)
            }
        }
    }

    private fun schedulePreAlarmIfNecessary() {
        if (preAlarmTime <= System.currentTimeMillis()) return

        // проверим, активирован ли какой-нибудь опсоветитель
        val soundPath = PrefManager.get().getString("preAlarm_soundType", "built_in")
        val vibrateTime = PrefManager.get().getString("preAlarm_vibrateType", "500")
        val isNotify = PrefManager.get().getBoolean("preAlarm_isNotify", true)
        val isLight = PrefManager.get().getBoolean("preAlarm_isLight", false)
        if ("0" == soundPath && "0" == vibrateTime && !isNotify && !isLight) {
            return
        }

        alarmManager?.let {
            val alarmIntent = Intent(app, CurrTrainPreAlarmReceiver::class.java)
            preAlarmPendingIntent = PendingIntent.getBroadcast(
                app,
                123,
                alarmIntent,
                cancelFlags
            )
            setExactAlarmIfPossibleOrNotifyUser(preAlarmTime, preAlarmPendingIntent)
        }

        // Starts the same service as the main alarm and logs a different event name when no
        // notification exists.
        if (alternativeWakeupUsing) {
            // according to current using of service it needs notification
            if (PushManager.activeNotification == null) {
                AnalyticManager.logEvent("service_noNotificationForService2")
            } else {
                ContextCompat.startForegroundService(app, AlarmService.getStartIntent(app))
            }
        }
    }
}
