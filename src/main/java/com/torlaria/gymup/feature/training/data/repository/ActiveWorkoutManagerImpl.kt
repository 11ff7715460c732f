/*
 * Tracks the workout that is in progress and drives its rest timer, alarms and the ongoing
 * training notification from that state. updateAllSync is the main entry: it reloads the
 * in-process workout, its last added set and the related exercises from the repositories into the
 * mutable fields. It then recomputes alarmTime and preAlarmTime from the rest settings and
 * schedules them with AlarmService, emits a tick and reposts the notification. A one-second ticker
 * emits into tickFlow so observers can redraw the countdown, and ±10 s adjustments postpone
 * rescheduling by 3 s. The volume helpers save the alarm stream volume before a workout and
 * restore it afterwards through the "volumeBeforeWorkout" preference.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.alarm.AlarmType
import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.notification.showing.ButtonAction
import com.torlaria.gymup.appcore.notification.showing.NOTIFICATION_ID_MAIN
import com.torlaria.gymup.appcore.notification.showing.Notif
import com.torlaria.gymup.appcore.notification.showing.NotifService
import com.torlaria.gymup.appcore.notification.showing.Priority
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.domain.isInsideSuperset
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.TimerType
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.GetLastSetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * notificationPermissionManager is a plain constructor parameter, not a property, so it is used
 * only by the permission listener set up in init.
 */
class ActiveWorkoutManagerImpl(
    private val context: Context,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val notifService: NotifService,
    private val prefProvider: PrefProvider,
    private val alarmService: AlarmService,
    private val thExerciseRepo: ThExerciseRepo,
    notificationPermissionManager: NotificationPermissionManager,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val getLastSetUseCase: GetLastSetUseCase,
    private val entityResHelper: EntityResHelper
) : ActiveWorkoutManager {

    /**
     * Written only by searchActiveEntities and resetEverything, and holds null whenever no workout
     * is in process.
     */
    private val activeWorkoutFlow = MutableStateFlow<Workout?>(null)
    override val activeWorkout: Workout? get() = activeWorkoutFlow.value
    /**
     * Set to true when a rest timer is armed and by releaseAlarm, and set to false by disableTimer
     * and pauseAlarm; pausing leaves alarmTime untouched.
     */
    override var isUserExpectingSignal: Boolean = true
    /**
     * Has no replay or buffer, so a tick emitted while nothing collects is dropped, and emit waits
     * for each active collector.
     */
    override val tickFlow: MutableSharedFlow<Unit> by lazy { MutableSharedFlow<Unit>() }
    override var timerType: TimerType? = null
    private var tickJob: Job? = null
    /**
     * This class only reads these two values, in the isAlarm…/isPreAlarm… checks; something else
     * records them once a signal has been handled.
     */
    override var lastHandledAlarmTime: Long? = null
    override var lastHandledPreAlarmTime: Long? = null
    override var alarmTime: Long? = null // null means alarm is not set
    override var preAlarmTime: Long? = null
    /**
     * Holds the pending debounced reschedule so that the next adjustment can cancel it.
     */
    private var changeAlarmTimeJob: Job? = null
    override var lastFinishedExercise: WExercise? = null

    // next exercise of a superset, shown in the notification instead of the active one
    override var nextWExerciseInSuperset: WExercise? = null

    /**
     * Both are set by searchActiveEntities from the workout's last added set, and only while that
     * set's exercise is still in process; otherwise they are null.
     */
    override var activeWExercise: WExercise? = null
    override var activeSet: WSet? = null

    init {
        // Starts the ticker as soon as the manager is created, so ticks flow even before any
        // workout is found.
        restartTimersTicker()

        // the notification is refreshed only when permission is granted after the first emission
        var initialValue: Boolean? = null
        notificationPermissionManager.listenPostNotificationPermission().onEach { hasPermission ->
            if (hasPermission && initialValue != null) {
                updateMainNotification("permission changed")
            }
            // Assigned after the check, so the first emission only records the current value and
            // cannot trigger a refresh.
            initialValue = hasPermission
        }.launchIn(CoroutineScope(Dispatchers.IO))

        notifService.dismissNotificationFlow
            .onEach {
                // NOTIFICATION_ID_MAIN is the id the main training notification is posted with, so dismissing
                // that notification clears it and pauses the signal rather than cancelling the
                // timer.
                if (it == NOTIFICATION_ID_MAIN) {
                    notifService.clearNotification(it)
                    // Only stops the signal expectation; alarmTime and alarms already scheduled
                    // stay as they are.
                    pauseAlarm()
                }
            }.launchIn(CoroutineScope(Dispatchers.IO))
    }

    override fun listenActiveWorkout(): StateFlow<Workout?> {
        return activeWorkoutFlow
    }

    // inside a superset returns the next exercise of the superset, wrapping around to the first one
    override fun getActiveWExerciseSmart(): WExercise? {
        val activeWExercise = activeWExercise ?: return null
        // Example: the children are [A, B, C]. If C is active the method returns A, and if A is
        // active it returns B.
        if (!activeWExercise.isRoot()) {
            val parentWExercise = wExerciseRepo.getWExercise(activeWExercise.parentId)
            val childWExercises = parentWExercise?.let { wExerciseRepo.getChildWExercises(it) }
            // Returns null when the parent cannot be loaded or has no children, even though an
            // active exercise exists.
            if (childWExercises.isNullOrEmpty()) return null
            for (i in childWExercises.indices) {
                if (childWExercises[i].id == activeWExercise.id) {
                    return if (i + 1 < childWExercises.size) childWExercises[i + 1] else childWExercises[0]
                }
            }
        }
        // Reached for a root exercise, and also for a child that is not found among its parent's
        // children.
        return activeWExercise
    }

    override fun getLeftTimeMs(): Long {
        // With no alarm this becomes 0 minus the current time, a large negative number.
        return (alarmTime ?: 0L) - System.currentTimeMillis()
    }

    override fun getLeftTimeSec(): Int {
        // Rounds to the nearest second: 1499 ms gives 1, 1500 ms gives 2 and -1600 ms gives -2.
        return (getLeftTimeMs() / 1000f).roundToInt()
    }

    override fun restartTimersTicker() {
        // Cancelling the previous job keeps a single ticker running; the new one emits at once and
        // then once a second until it is cancelled.
        tickJob?.cancel()
        tickJob = CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                tickFlow.emit(Unit)
                delay(1000L)
            }
        }
    }

    override fun decreaseAlarmTime() {
        // Does nothing when no alarm is set. The pre-alarm moves by the same amount, so the gap
        // between the two stays constant. Example: three quick taps move an alarm at T to T-30000,
        // and only one reschedule runs 3 s after the last tap.
        alarmTime?.let {
            alarmTime = it - 10000L
            preAlarmTime = preAlarmTime?.minus(10000L)
            rescheduleAlarmsWithDelay()
        }
    }

    override fun increaseAlarmTime() {
        alarmTime?.let {
            alarmTime = it + 10000L
            preAlarmTime = preAlarmTime?.plus(10000L)
            rescheduleAlarmsWithDelay()
        }
    }

    /**
     * The content is chosen in this order: the next exercise of a superset, then the active
     * exercise, then a workout progress summary. Tapping the notification opens the exercise if
     * there is one, otherwise the workout.
     */
    override fun updateMainNotification(reason: String) {
        val activeWorkout = activeWorkout ?: return
        val workoutLink = "gymup-internal://workouts/${activeWorkout.id}"
        val nextWExerciseInSuperset = nextWExerciseInSuperset
        var title: String
        val text: String?
        val largeIcon: Bitmap?
        val exerciseLink: String?
        if (nextWExerciseInSuperset != null) {
            title = getNotificationTitle(nextWExerciseInSuperset)
            text = entityResHelper.getExerciseComplexStrategy(nextWExerciseInSuperset)
            val thExercise = thExerciseRepo.getThExercise(nextWExerciseInSuperset.thExerciseId)!!
            largeIcon = (thExerciseRepo.getBestThumb(thExercise) as? BitmapDrawable)?.bitmap
            exerciseLink = "gymup-internal://wexercises/${nextWExerciseInSuperset.id}"
        } else {
            val activeWExercise = activeWExercise
            if (activeWExercise != null) {
                title = getNotificationTitle(activeWExercise)
                text = entityResHelper.getExerciseComplexStrategy(activeWExercise)
                val thExercise = thExerciseRepo.getThExercise(activeWExercise.thExerciseId)!!
                largeIcon = (thExerciseRepo.getBestThumb(thExercise) as? BitmapDrawable)?.bitmap
                exerciseLink = "gymup-internal://wexercises/${activeWExercise.id}"
            } else {
                val currentWorkout = this.activeWorkout
                title = ""
                if (currentWorkout != null) {
                    // A workout with a dayId uses its landmark as the title, or an empty title if
                    // there is none; a workout without a dayId gets the generic workout label.
                    if (currentWorkout.dayId != null) {
                        val landmark = currentWorkout.landmark
                        if (landmark != null) {
                            title = landmark
                        }
                    } else {
                        title = context.getString(R.string.msg_workout)
                    }
                    val exercises = wExerciseRepo.getWorkoutStraightExercises(currentWorkout)
                    val total = exercises.size
                    var unfinished = 0
                    // Counts the exercises that are not finished. Example: 5 exercises with 2
                    // unfinished produce progress 3 of 5.
                    for (exercise in exercises) {
                        if (getWExerciseStateUseCase.invoke(exercise) != WExerciseState.WEXERCISE_FINISHED) {
                            unfinished++
                        }
                    }
                    text = String.format(
                        context.getString(R.string.timer_trainingProgress_msg),
                        total - unfinished,
                        total
                    )
                    exerciseLink = null
                    largeIcon = null
                } else {
                    exerciseLink = null
                    largeIcon = null
                    text = ""
                }
            }
        }

        val alarmTime = this.alarmTime
        val smallIcon: Int
        // Once the alarm time has passed, the title gets the time-is-over prefix and the icon
        // changes. This lasts until alarmTime is cleared or moved.
        if (alarmTime != null && alarmTime < System.currentTimeMillis()) {
            title = context.getString(R.string.notification_timeIsOver_msg) + " " + title
            smallIcon = R.drawable.ic_notifications_active_white_24dp
        } else {
            smallIcon = R.drawable.ic_fitness_center_white_24dp
        }

        // The buttons are exercises first, then sets only when an exercise link exists, then
        // close, which carries no link.
        val buttonActions = buildList {
            add(ButtonAction(context.getString(R.string.msg_exercises), workoutLink))
            if (exerciseLink != null) {
                add(ButtonAction(context.getString(R.string.notification_toSets_action), exerciseLink))
            }
            add(ButtonAction(context.getString(R.string.action_close), null))
        }

        // Posted under id NOTIFICATION_ID_MAIN, the same id the dismiss listener in init reacts to.
        val notif = Notif(
            "channelTraining",
            NOTIFICATION_ID_MAIN,
            title,
            text,
            smallIcon,
            largeIcon,
            false,
            Priority.DEFAULT,
            true,
            contentDeeplink = exerciseLink ?: workoutLink,
            buttons = buttonActions
        )
        notifService.showNotification(notif)
    }

    /**
     * A plain exercise uses the best name of its reference exercise. A superset builds the
     * superset label, a colon and numbered child names, e.g. "<label>: 1. A 2. B".
     */
    private fun getNotificationTitle(wExercise: WExercise): String {
        val builder = StringBuilder()
        if (!wExercise.hasChild) {
            val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
            builder.append(thExercise.bestName)
        } else {
            builder.append(context.getString(R.string.exercise_superset_title))
            builder.append(":")
            var i = 1
            for (exercise in wExerciseRepo.getChildWExercises(wExercise)) {
                val thExercise = thExerciseRepo.getThExercise(exercise.thExerciseId)!!
                builder.append(" $i. ${thExercise.bestName}")
                i++
            }
        }
        return builder.toString()
    }

    private fun rescheduleAlarmsWithDelay() {
        // Debounce: each call cancels the pending job, so only the last call within 3 s
        // reschedules, with the pre-alarm scheduled before the main alarm.
        changeAlarmTimeJob?.cancel()
        changeAlarmTimeJob = CoroutineScope(Dispatchers.IO).launch {
            delay(3000L)
            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        }
    }

    override fun pauseAlarm() {
        isUserExpectingSignal = false
    }

    override fun releaseAlarm() {
        isUserExpectingSignal = true
    }

    override fun updateAllSync(action: String) {
        // searchActiveEntities must run before checkAllTimers, because the timers read the
        // activeSet and lastFinishedExercise it assigns.
        Timber.i("updateAllSync action=$action")
        searchActiveEntities()
        checkAllTimers()
        // With no in-process workout, state, notifications and alarms are all cleared and no
        // notification is posted.
        if (activeWorkout == null) {
            resetEverything()
            return
        }
        // An immediate tick lets observers refresh without waiting for the ticker's next second.
        CoroutineScope(Dispatchers.Main).launch {
            tickFlow.emit(Unit)
        }
        updateMainNotification("updateAllSync")
    }

    /**
     * Clears the workout and entity fields and the timer times, then removes every notification
     * and scheduled alarm through the services.
     */
    override fun resetEverything() {
        activeWorkoutFlow.value = null
        lastFinishedExercise = null
        activeWExercise = null
        activeSet = null
        disableTimer()
        notifService.clearAllNotifications()
        alarmService.clearAlarms()
    }

    override fun checkVolumeAndRingerModeBeforeWorkout() {
        // Ringer mode is adjusted before the volume. That order matters for the notification
        // stream, because checkVolume skips that stream unless the ringer is normal.
        checkSilentMode()
        checkVolume()
    }

    private fun checkSilentMode() {
        if (prefProvider.getBoolean("disableSilentMode", false)) {
            alarmService.enableNormalRingerMode()
        }
    }

    private fun checkVolume() {
        // Removed first so that a volume saved by an earlier workout cannot be restored when this
        // call returns early.
        prefProvider.remove("volumeBeforeWorkout")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        // Volume is left alone when the alarm uses the notification stream and the ringer is not
        // normal, or uses the music stream while music plays.
        if (alarmService.mainAlarmStreamType == AudioManager.STREAM_NOTIFICATION &&
            audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) return
        if (alarmService.mainAlarmStreamType == AudioManager.STREAM_MUSIC && audioManager.isMusicActive) return

        val desiredVolume = prefProvider.getFloat("desiredVolume", 0.8f)
        if (desiredVolume <= 0f) return
        // Example: a max volume of 15 at 0.8 gives 12, and a max of 7 gives 5.6, which truncates
        // to 5.
        val newVolume = (audioManager.getStreamMaxVolume(alarmService.mainAlarmStreamType) * desiredVolume).toInt()
        val currentVolume = audioManager.getStreamVolume(alarmService.mainAlarmStreamType)
        if (currentVolume == newVolume) return
        try {
            audioManager.setStreamVolume(alarmService.mainAlarmStreamType, newVolume, 0)
        } catch (e: Exception) {
            Timber.e(e)
            return
        }
        // Saved only after a successful change, so checkVolumeAfterWorkout restores only a volume
        // this method actually changed.
        prefProvider.saveInt("volumeBeforeWorkout", currentVolume)
        // Example: 0.8 becomes 80. The message says increased or decreased by comparing the old
        // volume with the new one.
        val percent = (desiredVolume * 100f).toInt()
        val msg = if (currentVolume < newVolume) {
            context.getString(R.string.workout_volumeIncreased_msg, percent)
        } else {
            context.getString(R.string.workout_volumeDecreased_msg, percent)
        }
        context.toast(msg)
    }

    override fun checkVolumeAfterWorkout() {
        // The restore preference defaults to true.
        if (!prefProvider.getBoolean("restoreVolumeAfterWorkout", true)) return
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        if (alarmService.mainAlarmStreamType == AudioManager.STREAM_NOTIFICATION &&
            audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) return
        if (alarmService.mainAlarmStreamType == AudioManager.STREAM_MUSIC && audioManager.isMusicActive) return

        // If nothing was saved, there is nothing to restore.
        val volumeBeforeWorkout = prefProvider.getIntOrNull("volumeBeforeWorkout") ?: return
        // When the volume already matches, the method returns without removing the saved value.
        if (volumeBeforeWorkout == audioManager.getStreamVolume(alarmService.mainAlarmStreamType)) return
        try {
            audioManager.setStreamVolume(alarmService.mainAlarmStreamType, volumeBeforeWorkout, 0)
        } catch (e: Exception) {
            Timber.e(e)
            return
        }
        // The saved value is removed only after a successful restore, so the restore happens once.
        prefProvider.remove("volumeBeforeWorkout")
        context.toast(R.string.workout_volumeRestored_msg)
    }

    override fun isAlarmCanHappenInFuture(): Boolean {
        val alarmTime = alarmTime
        // True only for an alarm strictly in the future; an unset alarm gives false.
        return alarmTime != null && alarmTime > System.currentTimeMillis()
    }

    override fun isAlarmSetAndNotHandledInPast(): Boolean {
        val alarmTime = alarmTime ?: return false
        // True for an alarm in the past whose exact time has not yet been recorded as handled.
        // Shifting the alarm by ±10 s produces a new time, which counts as unhandled again.
        return alarmTime < System.currentTimeMillis() && alarmTime != lastHandledAlarmTime
    }

    override fun isPreAlarmSetAndNotHandledInPast(): Boolean {
        val preAlarmTime = preAlarmTime ?: return false
        return preAlarmTime < System.currentTimeMillis() && preAlarmTime != lastHandledPreAlarmTime
    }

    /**
     * Does not reset timerType and does not cancel alarms already handed to AlarmService.
     */
    private fun disableTimer() {
        alarmTime = null
        preAlarmTime = null
        isUserExpectingSignal = false
    }

    private fun scheduleAlarmIfNecessary() {
        // Past or current times are never scheduled. The main alarm is skipped only when sound and
        // vibration are both "0" and both notify and light are off, with the defaults shown.
        val alarmTime = alarmTime ?: return
        if (alarmTime <= System.currentTimeMillis()) return
        val soundType = prefProvider.getString("alarm_soundType", "built_in")
        val vibrateType = prefProvider.getString("alarm_vibrateType", "500")
        // nothing to signal with
        if (soundType == "0" && vibrateType == "0" &&
            !prefProvider.getBoolean("alarm_isNotify", true) &&
            !prefProvider.getBoolean("alarm_isLight", false)
        ) return
        alarmService.scheduleAlarm(AlarmType.MAIN_ALARM, alarmTime)
    }

    private fun schedulePreAlarmIfNecessary() {
        // Follows the same rules as the main alarm, but uses the preAlarm_ preferences.
        val preAlarmTime = preAlarmTime ?: return
        if (preAlarmTime <= System.currentTimeMillis()) return
        val soundType = prefProvider.getString("preAlarm_soundType", "built_in")
        val vibrateType = prefProvider.getString("preAlarm_vibrateType", "500")
        // nothing to signal with
        if (soundType == "0" && vibrateType == "0" &&
            !prefProvider.getBoolean("preAlarm_isNotify", true) &&
            !prefProvider.getBoolean("preAlarm_isLight", false)
        ) return
        alarmService.scheduleAlarm(AlarmType.PREPARATORY_ALARM, preAlarmTime)
    }

    private fun searchActiveEntities() {
        // Results go into locals and are assigned together at the end, so every field is replaced
        // even when nothing is found.
        var workout = workoutRepo.getLastInProcessWorkout()
        var foundLastFinishedExercise: WExercise? = null
        var foundActiveWExercise: WExercise? = null
        var foundActiveSet: WSet? = null
        var foundNextWExerciseInSuperset: WExercise? = null
        // A workout whose state is not in process is treated as no workout at all.
        if (workout != null && workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS) {
            foundLastFinishedExercise = wExerciseRepo.getWorkoutLastFinishedRootExercise(workout.id)
            val lastAddedSet = setRepo.getLastAddedSet(workout.id)
            val wExercise = lastAddedSet?.let { wExerciseRepo.getWExercise(it.wExerciseId) }
            if (wExercise != null &&
                getWExerciseStateUseCase.invoke(wExercise) == WExerciseState.WEXERCISE_IN_PROCESS
            ) {
                foundActiveSet = lastAddedSet
                foundActiveWExercise = wExercise
                // The superset's next exercise is looked up only for an active exercise inside a
                // superset; otherwise the field becomes null.
                if (wExercise.isInsideSuperset()) {
                    foundNextWExerciseInSuperset = wExerciseRepo.getNextWExerciseInSuperset(wExercise)
                }
            }
        } else {
            workout = null
        }
        activeWorkoutFlow.value = workout
        lastFinishedExercise = foundLastFinishedExercise
        activeWExercise = foundActiveWExercise
        activeSet = foundActiveSet
        nextWExerciseInSuperset = foundNextWExerciseInSuperset
    }

    private fun checkAllTimers() {
        // Clears the previous times first, so a case below that arms nothing leaves the timer off.
        disableTimer()
        val activeSet = activeSet
        // With no active set, the rest between exercises is used instead of the rest between sets.
        if (activeSet == null) {
            processFinishedWExerciseAlarm()
            return
        }
        val wExercise = wExerciseRepo.getWExercise(activeSet.wExerciseId)
        if (wExercise != null && wExercise.isRoot()) {
            // For a root exercise, the rest comes from the exercise itself and depends on the
            // effort of the active set.
            val rest = if (activeSet.effort == Effort.EFFORT_WARMING.id) {
                wExercise.restAfterWarming
            } else {
                wExercise.restAfterWorking
            }
            processSetAlarm(activeSet.finishDateTime, rest)
            return
        }

        // inside a superset the rest starts only after the set of its last exercise
        val parentWExercise = wExercise?.let { wExerciseRepo.getWExercise(it.parentId!!) }
        // For a superset child, a timer is armed only when the active set belongs to the last
        // child. The parent's rest is chosen by the effort of the last child's last set and runs
        // from the active set's finish time; a set on an earlier child arms nothing.
        val lastChild = parentWExercise?.let { wExerciseRepo.getChildWExercises(it) }?.lastOrNull()
        if (parentWExercise != null && lastChild != null && activeSet.wExerciseId == lastChild.id) {
            val lastSet = getLastSetUseCase.invoke(lastChild)
            if (lastSet != null) {
                val rest = if (lastSet.effort == Effort.EFFORT_WARMING.id) {
                    parentWExercise.restAfterWarming
                } else {
                    parentWExercise.restAfterWorking
                }
                processSetAlarm(activeSet.finishDateTime, rest)
            }
        }
    }

    /**
     * A null rest means no timer. Example: a set finished at F with a rest of 90 gives an alarm at
     * F+90000 and a pre-alarm preAlarmTimeMs earlier. If F+90000 has already passed, the timer is
     * disabled.
     */
    private fun processSetAlarm(finishDateTime: Long, rest: Int?) {
        if (rest == null) {
            disableTimer()
            return
        }
        val alarmAt = finishDateTime + TimeUnit.SECONDS.toMillis(rest.toLong())
        if (System.currentTimeMillis() < alarmAt) {
            timerType = TimerType.BETWEEN_SETS
            alarmTime = alarmAt
            preAlarmTime = alarmAt - prefProvider.preAlarmTimeMs
            isUserExpectingSignal = true
            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
            return
        }
        disableTimer()
    }

    private fun processFinishedWExerciseAlarm() {
        val lastFinishedExercise = lastFinishedExercise ?: return
        // timerType is set before the checks, so it reads BETWEEN_EXERCISES even when no rest is
        // configured or the rest has already run out.
        timerType = TimerType.BETWEEN_EXERCISES
        val restAfterExercise = lastFinishedExercise.restAfterExercise ?: return
        val restMs = TimeUnit.SECONDS.toMillis(restAfterExercise.toLong())
        // A missing finish time counts as 0, which places alarmAt far in the past, so no timer is
        // armed.
        val alarmAt = (lastFinishedExercise.finishDateTime ?: 0L) + restMs
        if (System.currentTimeMillis() < alarmAt) {
            alarmTime = alarmAt
            preAlarmTime = alarmAt - prefProvider.preAlarmTimeMs
            isUserExpectingSignal = true
            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        }
    }
}
