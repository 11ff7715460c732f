/*
 * Tracks the workout in progress, with its active exercise and set, and drives rest timers,
 * alarms, notifications and alarm-stream volume from that state. updateAllSync rescans the workout
 * repository and derives alarmTime and preAlarmTime from the last set or the last finished
 * exercise. It then schedules them through AlarmRepo and either refreshes the main notification or
 * resets everything. Workout change events trigger updateAllAsync only when their id equals the
 * current active workout's id. checkAllAlarms signals an alarm or pre-alarm whose moment passed
 * without being handled, and the lastHandled fields make each moment fire once.
 */
package com.torlaria.gymup.training.data

import android.content.Context
import android.media.AudioManager

import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.entity.Set
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.AlarmType
import com.torlaria.gymup.training.domain.repository.PushRepo
import com.torlaria.gymup.training.domain.repository.TimerType
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Implementation of [ActiveWorkoutRepo] interface.
 *
 * Listens to [WorkoutRepo] changes of the active workout and updates everything on each of them.
 */
class ActiveWorkoutRepoImpl(
    private val app: GymupApp,
    private val resRepo: ResRepo,
    private val workoutRepo: WorkoutRepo,
    private val pushRepo: PushRepo,
    private val prefRepo: PrefRepo,
    private val alarmRepo: AlarmRepo,
    private val analyticRepo: AnalyticRepo
) : ActiveWorkoutRepo {
    /**
     * Holds the repository's last in-process workout, or null when its state is not
     * WORKOUT_IN_PROCESS; while it is null, no change event passes the id filter.
     */
    override var activeWorkout: Workout? = null
    /**
     * When no set is active, its finish time plus its rest gives the between-exercises timer.
     */
    override var lastFinishedExercise: WExercise? = null
    override var activeWExercise: WExercise? = null
    override var nextWExerciseInSuperset: WExercise? = null
    override var activeSet: Set? = null
    override var timerType: TimerType? = null
    /**
     * Epoch milliseconds when rest ends, or -1 for no timer; every check compares it to
     * System.currentTimeMillis.
     */
    override var alarmTime: Long = -1
    /**
     * When false, alarms are still marked handled but give no light, sound, vibration or alarm
     * notification; starting a timer sets it true.
     */
    override var isUserExpectingSignal = true
    /**
     * alarmTime value already signalled, so repeated checkAllAlarms calls fire one moment once.
     */
    private var lastHandledAlarmTime: Long = -1
    /**
     * Set to alarmTime minus the preferred lead, or -1; alarmIfNecessary clears it so the
     * pre-alarm cannot follow its main alarm.
     */
    private var preAlarmTime: Long = -1
    private var lastHandledPreAlarmTime: Long = -1

    /**
     * The IO scope is not stored, and the filter reads activeWorkout at each event, so only
     * changes to the workout found by the latest scan trigger a refresh.
     */
    init {
        workoutRepo.listenWorkoutChange()
            .toActiveWorkoutIdFlow(activeWorkoutRepoImpl = this)
            .onEach { updateAllAsync() }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * Uses the same monitor as updateAllSync. If both moments are overdue, only the main alarm is
     * signalled and the pre-alarm is dropped. Returns false once alarmTime has passed or is -1.
     */
    @Synchronized
    override fun checkAllAlarms(segment: String): Boolean {
        if (isAlarmSetAndNotHandledInPast()) {
            analyticRepo.logEvent("alarm_wakeUp_foundMoment", segment)
            alarmIfNecessary()
        } else if (isPreAlarmSetAndNotHandledInPast()) {
            analyticRepo.logEvent("alarm_wakeUp_foundMoment", segment)
            preAlarmIfNecessary()
        }

        return isAlarmCanHappenInFuture()
    }

    override fun checkVolumeAfterWorkout() {
        if (prefRepo.getBoolean("restoreVolumeAfterWorkout", true) == false) return

        // Without an AudioManager, the saved volume is kept.
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return

        // if user in silent mode don't restore volume
        if (alarmRepo.streamType == AudioManager.STREAM_NOTIFICATION &&
            audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) return

        if (alarmRepo.streamType == AudioManager.STREAM_MUSIC && audioManager.isMusicActive) return

        // A saved value exists only if checkVolume changed the stream; -1 means there is nothing
        // to restore.
        val volumeBeforeWorkout = prefRepo.getInt("volumeBeforeWorkout", -1)
        if (volumeBeforeWorkout < 0) return
        val currentVolume = audioManager.getStreamVolume(alarmRepo.streamType)
        // Already at the saved level: return and keep the key.
        if (volumeBeforeWorkout == currentVolume) return

        // On failure the key stays, so a later call can retry; the key is removed and the toast
        // shown only after success.
        try {
            audioManager.setStreamVolume(alarmRepo.streamType, volumeBeforeWorkout, 0)
        } catch (e: Exception) {
            Timber.e(e)
            return
        }
        prefRepo.remove("volumeBeforeWorkout")
        app.toast(R.string.workout_volumeRestored_msg)
    }

    /**
     * A root exercise returns itself; a superset member returns the next sibling, wrapping around.
     * With children A, B, C: B gives C and C gives A. Null when nothing is active or the parent
     * has no children.
     */
    override val activeWExerciseSmart: WExercise?
        // next exercise within the superset if the active exercise is inside a superset
        get() {
            val activeWExercise = activeWExercise

            if (activeWExercise == null) return null else if (activeWExercise.isRoot) return activeWExercise

            val childExercises = activeWExercise.parentWExercise?.childWExercises
            if (childExercises.isNullOrEmpty()) return null

            for (i in childExercises.indices) {
                if (childExercises[i].id == activeWExercise.id) {
                    if (i + 1 < childExercises.size) {
                        return childExercises[i + 1]
                    } else {
                        return childExercises[0]
                    }
                }
            }
            return activeWExercise
        }

    /**
     * Ringer mode is handled first, so checkVolume's normal-mode check runs after any switch.
     */
    override fun checkVolumeAndRingerModeBeforeWorkout() {
        // save current volume and set new. Also show user a bit
        checkSilentMode()
        checkVolume()
    }

    /**
     * Milliseconds between now and right time to start new step.
     */
    override val leftTime: Long
        get() = alarmTime - System.currentTimeMillis()

    /**
     * Pause alarm.
     */
    override fun pauseAlarm() {
        // Scheduled alarms stay in place. Any rescan that starts a timer sets the flag back to
        // true.
        isUserExpectingSignal = false
    }

    override fun releaseAlarm() {
        isUserExpectingSignal = true
    }

    /**
     * disableTimer clears the timer times; the notifications and alarms registered with PushRepo
     * and AlarmRepo are then dropped.
     */
    override fun resetEverything() {
        activeWorkout = null
        lastFinishedExercise = null
        activeWExercise = null
        activeSet = null
        disableTimer()

        pushRepo.clearNotifications()
        alarmRepo.clearAlarms()
    }

    /**
     * Each call uses a new IO scope; the calls run one at a time on updateAllSync's monitor.
     */
    override fun updateAllAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            updateAllSync()
        }
    }

    /**
     * Search for actual active entities and update timer if necessary.
     */
    @Synchronized
    override fun updateAllSync() {
        // Order matters: timers are derived from the entities just found, and the notification
        // reads both.
        searchActiveEntities()
        checkAllTimers()

        if (activeWorkout != null) {
            pushRepo.updateMainNotification(this)
        } else {
            resetEverything()
        }
    }

    /**
     * The moment is recorded as handled before the other checks, so an early return still counts
     * as handled.
     */
    private fun alarmIfNecessary() {
        if (lastHandledAlarmTime == alarmTime) {
            return
        }
        lastHandledAlarmTime = alarmTime
        preAlarmTime = -1
        if (activeWorkout == null) {
            return
        }

        if (pushRepo.activeNotification != null) {
            pushRepo.updateMainNotification(this)
        }
        if (isUserExpectingSignal == false) {
            return
        }

        // Reports how late the signal came, now minus the planned time.
        if (alarmTime > 0) {
            app.setDiffAlarmTime(System.currentTimeMillis() - alarmTime)
        }

        // With system signalling only set, light, sound and vibration are skipped, and the
        // notification is passed the flag.
        val isSystemSignalingOnly = prefRepo.getBoolean("isSystemSignalingOnly", false)
        if (!isSystemSignalingOnly) {
            if (prefRepo.getBoolean("alarm_isLight", false)) {
                alarmRepo.lightDisplay()
            }
            // A sound type of "0" mutes the sound; any other value, including the default, plays
            // it.
            if (prefRepo.getString("alarm_soundType", "built_in") != "0") {
                alarmRepo.playMainSoundSmart()
            }
            val vibratePauses: Long = prefRepo.getLong("alarm_vibrateType", 500L)
            if (vibratePauses != 0L) {
                alarmRepo.vibrate(vibratePauses)
            }
        }

        if (prefRepo.getBoolean("alarm_isNotify", true)) {
            pushRepo.pushAlarmNotification(this, isSystemSignalingOnly)
        }
    }

    /**
     * Starts from a disabled timer. A set of a standalone exercise, or of a superset's last child,
     * starts the rest timer; with no active set, the last finished exercise is used. Any other
     * superset set leaves the timer off.
     */
    private fun checkAllTimers() {
        disableTimer()

        // check set time
        if (activeSet != null) {
            val activeSetOwnerWType = activeSet!!.owner
            if (activeSetOwnerWType != null && activeSetOwnerWType.isRoot) {    // no supersets
                // effort 1 is a warming set
                val restNeeded = if (activeSet!!.effort == 1)
                    activeSetOwnerWType.restAfterWarming else activeSetOwnerWType.restAfterWorking
                processSetAlarm(activeSet!!.finishDateTime, restNeeded)
                return
            } else {    // it's superset (process only last sets)
                val supersetRoot = activeSetOwnerWType?.parentWExercise
                val lastExercise = supersetRoot?.childWExercises?.lastOrNull()
                // With root R and children A and B, a set on A starts nothing. A set on B starts
                // R's rest, chosen by the effort of B's last set.
                if (supersetRoot != null && lastExercise != null && activeSet!!.wExerciseId == lastExercise.id) {
                    val lastSet = lastExercise.lastSet

                    if (lastSet != null) {
                        val restNeeded = if (lastSet.effort == 1)
                            supersetRoot.restAfterWarming else supersetRoot.restAfterWorking
                        processSetAlarm(activeSet!!.finishDateTime, restNeeded)
                        return
                    }
                }
            }
        } else {
            processFinishedWExerciseAlarm()
        }
    }

    private fun checkSilentMode() {
        val disableSilentMode: Boolean = prefRepo.getBoolean("disableSilentMode", false)
        if (disableSilentMode) {
            alarmRepo.enableNormalRingerMode()
        }
    }

    /**
     * Removing the old key first means only a change made by this call gets restored.
     */
    private fun checkVolume() {
        prefRepo.remove("volumeBeforeWorkout")

        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return

        if (alarmRepo.streamType == AudioManager.STREAM_NOTIFICATION && audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            // never mind on volumes if user in silent or vibrate mode
            return
        }

        if (alarmRepo.streamType == AudioManager.STREAM_MUSIC && audioManager.isMusicActive) {
            // we don't need to override volume of music
            return
        }

        val desiredVolume = prefRepo.getFloat("desiredVolume", 0.8f)
        if (desiredVolume <= 0) return
        var desiredStreamVolume = 0
        // The target is a truncated fraction of the stream's maximum: a maximum of 15 at 0.8 gives
        // 12, and a maximum of 7 gives 5.
        desiredStreamVolume += (audioManager.getStreamMaxVolume(alarmRepo.streamType) * desiredVolume).toInt()

        val streamVolume: Int = audioManager.getStreamVolume(alarmRepo.streamType)
        // Already at the target: nothing is saved, so nothing is restored later.
        if (streamVolume == desiredStreamVolume) return

        try {
            audioManager.setStreamVolume(alarmRepo.streamType, desiredStreamVolume, 0)
        } catch (e: Exception) {
            Timber.e(e)
            return
        }
        // Saved only after a successful change; checkVolumeAfterWorkout reads this key.
        prefRepo.save("volumeBeforeWorkout", streamVolume)

        // 0.8 becomes 80 in the message.
        val desiredPercents: Int = (100 * desiredVolume).toInt()
        var resultStr: String? = null
        if (streamVolume < desiredStreamVolume) {
            resultStr = resRepo.getRes().getString(R.string.workout_volumeIncreased_msg, desiredPercents)
        } else {
            resultStr = resRepo.getRes().getString(R.string.workout_volumeDecreased_msg,desiredPercents)
        }

        app.toast(resultStr!!)
    }

    /**
     * Both times become -1, which every due check rejects.
     */
    private fun disableTimer() {
        alarmTime = -1
        preAlarmTime = -1
        isUserExpectingSignal = false
    }

    /**
     * @return true - can happen in future, false - already went off or disabled
     */
    private fun isAlarmCanHappenInFuture(): Boolean {
        return alarmTime > System.currentTimeMillis()
    }

    /**
     * alarmTime > 0 excludes the disabled value -1.
     */
    private fun isAlarmSetAndNotHandledInPast(): Boolean {
        // if app was killed when alarm happened and had not been handled
        return alarmTime > 0 && alarmTime < System.currentTimeMillis()
                && alarmTime != lastHandledAlarmTime // not handled yet
    }

    private fun isPreAlarmSetAndNotHandledInPast(): Boolean {
        // if app was killed when preAlarm happened and had not been handled
        return preAlarmTime > 0 && preAlarmTime < System.currentTimeMillis()
                && preAlarmTime != lastHandledPreAlarmTime // not handled yet
    }

    /**
     * Marks the moment as handled on every path, so checkAllAlarms never retries it.
     */
    private fun preAlarmIfNecessary() {
        if (lastHandledPreAlarmTime == preAlarmTime || activeWorkout == null) {
            lastHandledPreAlarmTime = preAlarmTime
            return
        }
        lastHandledPreAlarmTime = preAlarmTime
        if (isUserExpectingSignal == false) {
            return
        }

        val isSystemSignalingOnly = prefRepo.getBoolean("isSystemSignalingOnly", false)
        if (!isSystemSignalingOnly) {
            if (prefRepo.getBoolean("preAlarm_isLight", false)) {
                alarmRepo.lightDisplay()
            }
            if (prefRepo.getString("preAlarm_soundType", "built_in") != "0") {
                alarmRepo.playPreSoundSmart()
            }
            // Unlike the main alarm, the pre-alarm does not vibrate by default.
            val vibratePauses: Long = prefRepo.getLong("preAlarm_vibrateType", 0L)
            if (vibratePauses != 0L) {
                alarmRepo.vibrate(vibratePauses)
            }
        }

        if (prefRepo.getBoolean("preAlarm_isNotify", false)) {
            pushRepo.pushPreAlarmNotification(this, isSystemSignalingOnly)
        }
    }

    private fun processFinishedWExerciseAlarm() {
        if (lastFinishedExercise != null) {
            // A finish at T with 90 s of rest gives T + 90000 ms; once that has passed, the timer
            // stays disabled.
            val needFinishTime: Long = lastFinishedExercise!!.finishDateTime + TimeUnit.SECONDS.toMillis(lastFinishedExercise!!.restAfterExercise.toLong())
            if (System.currentTimeMillis() < needFinishTime) {
                timerType = TimerType.BETWEEN_EXERCISES
                alarmTime = needFinishTime
                // With the alarm at T + 90000 and a 10000 ms lead, the pre-alarm falls at T +
                // 80000. A lead longer than the rest leaves it in the past, where it is not
                // scheduled.
                preAlarmTime = alarmTime - prefRepo.getPreAlarmTimeMs()
                isUserExpectingSignal = true
                schedulePreAlarmIfNecessary()
                scheduleAlarmIfNecessary()
            } else {
                return  // too late to launch
            }
        } else {
            return  // nothing finished
        }
    }

    /**
     * Launch timer after set finished.
     */
    private fun processSetAlarm(setFinishMiliseconds: Long, restTimeNeeded: Int) {
        if (restTimeNeeded == -1) {
            // no rest time
            disableTimer()
            return
        }
        // A finish at T with 60 s of rest gives T + 60000 ms; once that has passed, the timer is
        // disabled.
        val finishTimerTime: Long = setFinishMiliseconds + TimeUnit.SECONDS.toMillis(restTimeNeeded.toLong())
        if (System.currentTimeMillis() < finishTimerTime) {
            timerType = TimerType.BETWEEN_SETS
            alarmTime = finishTimerTime
            preAlarmTime = alarmTime - prefRepo.getPreAlarmTimeMs()
            isUserExpectingSignal = true
            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        } else {
            disableTimer()
        }
    }

    /**
     * Registers only future moments, and only if some channel is enabled; system signalling only
     * is not checked here.
     */
    private fun scheduleAlarmIfNecessary() {
        if (alarmTime <= System.currentTimeMillis()) {
            return
        }

        val isSpecifiedSound: Boolean = prefRepo.getString("alarm_soundType", "built_in") != "0"
        val isSpecifiedVibrate: Boolean = prefRepo.getString("alarm_vibrateType", "500") != "0"
        val isNotify = prefRepo.getBoolean("alarm_isNotify", true)
        val isLight = prefRepo.getBoolean("alarm_isLight", false)

        if (isSpecifiedSound || isSpecifiedVibrate || isNotify || isLight) {
            alarmRepo.scheduleAlarm(AlarmType.MAIN_ALARM, alarmTime)
        }
    }

    private fun schedulePreAlarmIfNecessary() {
        if (preAlarmTime <= System.currentTimeMillis()) {
            return
        }

        val isSpecifiedSound: Boolean = prefRepo.getString("preAlarm_soundType", "built_in") != "0"
        val isSpecifiedVibrate: Boolean = prefRepo.getString("preAlarm_vibrateType", "500") != "0"
        val isNotify: Boolean = prefRepo.getBoolean("preAlarm_isNotify", true)
        val isLight: Boolean = prefRepo.getBoolean("preAlarm_isLight", false)

        if (isSpecifiedSound || isSpecifiedVibrate || isNotify || isLight) {
            alarmRepo.scheduleAlarm(AlarmType.PREPARATORY_ALARM, preAlarmTime)
        }
    }

    /**
     * The last added set counts only while its exercise is in process; otherwise both are cleared
     * and checkAllTimers uses the last finished exercise.
     */
    private fun searchActiveEntities() {
        lastFinishedExercise = null
        activeWorkout = workoutRepo.lastInProcessWorkout

        if (activeWorkout?.state == Workout.WorkoutState.WORKOUT_IN_PROCESS) {
            lastFinishedExercise = activeWorkout?.lastFinishedRootExercise

            activeSet = activeWorkout?.lastAddedSet

            activeWExercise = activeSet?.owner
            if (activeWExercise?.state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS) {
                // all is OK
            } else {
                activeSet = null
                activeWExercise = null
            }
        } else {
            activeWorkout = null
            activeSet = null
            activeWExercise = null
        }

        // Cleared on every scan and set only for a superset member whose next exercise is a
        // WExercise.
        nextWExerciseInSuperset = null

        if (activeWExercise?.isInsideSuperset() == true) {
            val nextWExercise = activeWExercise?.nextExerciseInSuperset
            if (nextWExercise is WExercise) {
                nextWExerciseInSuperset = nextWExercise
            }
        }
    }
}
