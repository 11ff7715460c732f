/*
 * Tracks the workout currently in progress and derives a rest timer, a once-per-second tick stream
 * and the persistent training notification from it. updateAllSync is the main entry point.
 * searchActiveEntities reloads the workout, exercise, set and superset neighbour from the
 * repositories. checkAllTimers then recomputes alarmTime and preAlarmTime and schedules them
 * through AlarmService. Finally, everything is reset, or a tick is emitted and the notification is
 * rebuilt. The public timer fields are mutable and readable from outside. The lastHandled* values
 * record which alarm moments were already consumed. Stream volume is adjusted before a workout and
 * restored afterwards, with the prior volume kept in preferences between the two calls.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.utils.toast
import com.torlaria.gymup.core.alarm.AlarmService
import com.torlaria.gymup.core.alarm.AlarmType
import com.torlaria.gymup.core.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.core.notification.showing.ButtonAction
import com.torlaria.gymup.core.notification.showing.NOTIFICATION_ID_MAIN
import com.torlaria.gymup.core.notification.showing.Notif
import com.torlaria.gymup.core.notification.showing.NotifService
import com.torlaria.gymup.core.notification.showing.Priority
import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.domain.isInsideSuperset
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutRepo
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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * notificationPermissionManager is not stored as a field; it is only used to start the permission
 * listener in init.
 */
class ActiveWorkoutRepoImpl(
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
    private val entityResHelper: EntityResHelper,
) : ActiveWorkoutRepo {

    /**
     * A null value means no workout is in process. It is written only by searchActiveEntities and
     * resetEverything.
     */
    private val activeWorkoutFlow = MutableStateFlow<Workout?>(null)

    override var activeWExercise: WExercise? = null
    override var activeSet: WSet? = null
    override var lastFinishedExercise: WExercise? = null
    /**
     * An alarm counts as handled only while this equals alarmTime exactly; see
     * isAlarmSetAndNotHandledInPast.
     */
    override var lastHandledAlarmTime: Long? = null
    override var alarmTime: Long? = null
    override var lastHandledPreAlarmTime: Long? = null
    /**
     * Starts true. It becomes false through pauseAlarm, disableTimer or dismissing the main
     * notification, and true again through releaseAlarm or whenever a rest timer is set.
     */
    override var isUserExpectingSignal: Boolean = true
    override var preAlarmTime: Long? = null
    override var timerType: TimerType? = null
    /**
     * When this is non-null, updateMainNotification shows it in preference to activeWExercise.
     */
    override var nextWExerciseInSuperset: WExercise? = null

    private var tickJob: Job? = null // Emits into tickFlow every second
    private var changeAlarmTimeJob: Job? = null // Run Coroutines if user change rest time

    override fun getActiveWorkout() = activeWorkoutFlow.value
    override fun listenActiveWorkout() = activeWorkoutFlow

    /**
     * With no replay and no buffer, emit suspends until current subscribers take the value, and a
     * value emitted with no subscribers is simply dropped.
     */
    override val tickFlow: MutableSharedFlow<Unit> by lazy { MutableSharedFlow() }

    init {
        // The ticker starts as soon as the repository is constructed, even before any workout
        // exists.
        restartTimersTicker()

        // Update main notification if permission was changed
        var isPostNotificationPermissionGranted: Boolean? = null
        notificationPermissionManager.listenPostNotificationPermission()
            .onEach { isGranted ->
                if (isGranted && isPostNotificationPermissionGranted != null) {
                    updateMainNotification("permission changed")
                }
                isPostNotificationPermissionGranted = isGranted
            }
            .launchIn(CoroutineScope(Dispatchers.IO))

        // Listen dismiss notification event
        notifService.dismissNotificationFlow
            .onEach {
                // Only the main training notification reacts here: it is cleared and the signal is
                // paused, so isUserExpectingSignal becomes false; other ids are ignored.
                if (it == NOTIFICATION_ID_MAIN) {
                    notifService.clearNotification(it)
                    pauseAlarm()
                }
            }
            .launchIn(CoroutineScope(Dispatchers.IO))
    }

    /**
     * A root exercise is returned as is. For a child, the next sibling in the parent's child list
     * is returned, wrapping to the first after the last: with children A, B, C and C active, A is
     * returned. Null is returned when the parent or its children cannot be loaded, and the active
     * child itself if it is not found in the list.
     */
    override fun getActiveWExerciseSmart(): WExercise? {
        var activeWExercise = this.activeWExercise ?: return null
        if (activeWExercise.isRoot)
            return activeWExercise

        val parent = wExerciseRepo.getWExercise(activeWExercise.parentId)
        val childWExercises = parent?.let { wExerciseRepo.getChildWExercises(it) }
        if (childWExercises.isNullOrEmpty())
            return null

        for (index in childWExercises.indices) {
            if (childWExercises[index].id == activeWExercise.id) {
                activeWExercise = if (index + 1 < childWExercises.size)
                    childWExercises[index + 1]
                else
                    childWExercises[0]
                break
            }
        }
        return activeWExercise
    }

    /**
     * With no alarm this is zero minus now, a large negative number. The value is negative once
     * the alarm time has passed.
     */
    override fun getLeftTimeMs(): Long = (alarmTime ?: 0) - System.currentTimeMillis()
    /**
     * Rounds to the nearest second, so 1499 ms gives 1 and 1500 ms gives 2.
     */
    override fun getLeftTimeSec(): Int = (getLeftTimeMs() / 1000f).roundToInt()

    override fun restartTimersTicker() {
        // Cancelling first keeps a single loop running; each call launches the new loop in a fresh
        // Main scope that only this cancel can stop.
        tickJob?.cancel()
        tickJob = CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                tickFlow.emit(Unit)
                delay(1000)
            }
        }
    }

    /**
     * Moves both moments 10 seconds earlier, keeping the gap between them; an alarm at now+60 s
     * becomes now+50 s. Nothing happens when no timer is set.
     */
    override fun decreaseAlarmTime() {
        alarmTime?.let {
            alarmTime = it - 10 * 1000
            preAlarmTime = preAlarmTime?.minus(10 * 1000)
            rescheduleAlarmsWithDelay()
        }
    }

    /**
     * Same as decreaseAlarmTime but 10 seconds later; rescheduling is debounced, not immediate.
     */
    override fun increaseAlarmTime() {
        alarmTime?.let {
            alarmTime = it + 10 * 1000
            preAlarmTime = preAlarmTime?.plus(10 * 1000)
            rescheduleAlarmsWithDelay()
        }
    }

    override fun updateMainNotification(reason: String) {
        // Without an active workout no notification is built. Content is chosen in this order: the
        // next superset exercise, then the active exercise, then a workout progress summary.
        val activeWorkout = getActiveWorkout() ?: return
        val mainButtonActionUri = "gymup-internal://workouts/${activeWorkout.id}"

        var notificationTitle = ""
        var notificationMessage = ""
        var notificationIconId = R.drawable.ic_fitness_center_white_24dp
        var clickButtonActionUri: String? = null
        var notificationBgBitmap: Bitmap? = null

        if (nextWExerciseInSuperset != null) {
            val we = nextWExerciseInSuperset!!
            notificationTitle = getNotificationTitle(we)
            notificationMessage = entityResHelper.getExerciseComplexStrategy(we)
            // The !! makes a missing reference exercise throw instead of producing an empty
            // notification.
            val thExercise = thExerciseRepo.getThExercise(we.thExerciseId)!!
            val bestThumb = thExerciseRepo.getBestThumb(thExercise)
            // A background image is set only when the best thumbnail is a BitmapDrawable; any
            // other drawable leaves it null.
            notificationBgBitmap = (bestThumb as? BitmapDrawable)?.bitmap
            clickButtonActionUri = "gymup-internal://wexercises/${we.id}"
        } else if (activeWExercise != null) {
            val we = activeWExercise!!
            notificationTitle = getNotificationTitle(we)
            notificationMessage = entityResHelper.getExerciseComplexStrategy(we)
            val thExercise = thExerciseRepo.getThExercise(we.thExerciseId)!!
            val bestThumb = thExerciseRepo.getBestThumb(thExercise)
            notificationBgBitmap = (bestThumb as? BitmapDrawable)?.bitmap
            clickButtonActionUri = "gymup-internal://wexercises/${we.id}"
        } else if (getActiveWorkout() != null) {
            with(getActiveWorkout()!!) {
                // Workouts with a dayId are titled by their landmark, or an empty string if it is
                // null; others get the generic workout title.
                if (dayId != null) {
                    notificationTitle = landmark ?: ""
                } else {
                    notificationTitle = context.getString(R.string.msg_workout)
                }
                val allWorkoutExercises = wExerciseRepo.getWorkoutStraightExercises(this)
                val exCount = allWorkoutExercises.size
                // Despite its name, this counts exercises that are not finished. The message shows
                // finished = total minus this count, so 5 exercises with 2 unfinished format as 3
                // and 5.
                var processOrFinishedExCount = 0
                allWorkoutExercises.forEach {
                    if (getWExerciseStateUseCase(it) != WExerciseState.WEXERCISE_FINISHED) {
                        processOrFinishedExCount++
                    }
                }
                notificationMessage = String.format(
                    context.getString(R.string.timer_trainingProgress_msg),
                    (exCount - processOrFinishedExCount),
                    exCount
                )
            }
        }

        // Once the alarm moment has passed, the title is prefixed with the time-is-over text and
        // the icon changes. This reflects the time at which the notification is built.
        if (alarmTime != null && alarmTime!! < System.currentTimeMillis()) {
            notificationTitle =
                context.getString(R.string.notification_timeIsOver_msg) + " " + notificationTitle
            notificationIconId = R.drawable.ic_notifications_active_white_24dp
        }

        // The exercises button is always added, the sets button only when an exercise is shown,
        // and close last with a null action.
        val buttonActions = mutableListOf<ButtonAction>()
        buttonActions.add(
            ButtonAction(
                text = context.getString(R.string.msg_exercises),
                actionUri = mainButtonActionUri
            )
        )
        if (clickButtonActionUri != null) {
            buttonActions.add(
                ButtonAction(
                    text = context.getString(R.string.notification_toSets_action),
                    actionUri = clickButtonActionUri
                )
            )
        }
        buttonActions.add(
            ButtonAction(text = context.getString(R.string.action_close), actionUri = null)
        )

        // The id NOTIFICATION_ID_MAIN is the one checked by the dismiss listener.
        val notif = Notif(
            "channelTraining",
            NOTIFICATION_ID_MAIN,
            notificationTitle,
            notificationMessage,
            notificationIconId,
            notificationBgBitmap,
            false,
            Priority.DEFAULT,
            true,
            clickActionUri = clickButtonActionUri ?: mainButtonActionUri,
            buttonActions = buttonActions.toList(),
        )
        notifService.showNotification(notif)
    }

    private fun getNotificationTitle(wExercise: WExercise): String {
        val notificationText = StringBuilder()
        // A plain exercise shows its reference name. A superset shows the superset title followed
        // by numbered child names, e.g. "<title>: 1. A 2. B".
        if (!wExercise.hasChild) {
            val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
            notificationText.append(thExercise.bestName)
        } else {  // show child exercises
            notificationText.append(
                context.getString(R.string.exercise_superset_title) + ":"
            )

            // show exercises names
            wExerciseRepo.getChildWExercises(wExercise).onEachIndexed { index, we ->
                val thExercise = thExerciseRepo.getThExercise(we.thExerciseId)!!
                notificationText.append(" " + (index + 1) + ". " + thExercise.bestName)
            }
        }
        return notificationText.toString()
    }

    // Reschedules alarms 3 seconds after the last change of alarm time
    private fun rescheduleAlarmsWithDelay() {
        // Cancelling the pending job means several taps within 3 seconds yield a single
        // reschedule; three +10 taps schedule once, with the alarm moved 30 seconds.
        changeAlarmTimeJob?.cancel()
        changeAlarmTimeJob = CoroutineScope(Dispatchers.IO).launch {
            delay(3000)
            // Each schedule call returns early if its moment is unset or already passed.
            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        }
    }

    override fun pauseAlarm() {
        // Only the flag changes here; no scheduled alarm is cancelled.
        isUserExpectingSignal = false
    }

    override fun releaseAlarm() {
        isUserExpectingSignal = true
    }

    override fun updateAllSync(action: String) {
        Timber.i("updateAllSync action=${action}")

        // The order matters: checkAllTimers reads activeSet and lastFinishedExercise, which
        // searchActiveEntities has just written. Both run synchronously on the caller's thread.
        searchActiveEntities()
        checkAllTimers()

        if (getActiveWorkout() == null) {
            resetEverything()
        } else {
            // An immediate tick lets listeners refresh now instead of waiting up to a second for
            // the ticker.
            CoroutineScope(Dispatchers.Main).launch {
                tickFlow.emit(Unit)
            }
            updateMainNotification(reason = "updateAllSync")
        }
    }

    /**
     * Drops the workout state, disables the timer, and clears all notifications and scheduled
     * alarms. nextWExerciseInSuperset, timerType and the lastHandled* values keep their values.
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
        // The ringer mode is restored first, so the ringerMode check in checkVolume sees the new
        // mode.
        checkSilentMode()
        checkVolume()
    }

    private fun checkSilentMode() {
        val isDisableSilentMode = prefProvider.getBoolean("disableSilentMode", false)
        if (isDisableSilentMode) {
            alarmService.enableNormalRingerMode()
        }
    }

    private fun checkVolume() {
        // The old saved volume is removed first, so any early return leaves nothing for
        // checkVolumeAfterWorkout to restore.
        prefProvider.remove("volumeBeforeWorkout")

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return

        // if alarm type is notification and ringer mode is not normal - do not change volume
        if (alarmService.getMainAlarmStreamType() == AudioManager.STREAM_NOTIFICATION &&
            audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) {
            return
        }

        // if alarm type is music and music is active - do not increase volume
        if (alarmService.getMainAlarmStreamType() == AudioManager.STREAM_MUSIC &&
            audioManager.isMusicActive
        ) {
            return
        }

        // The fraction defaults to 0.8; zero or a negative value leaves the volume untouched.
        val desiredVolumeFraction = prefProvider.getFloat("desiredVolume", 0.8f)
        if (desiredVolumeFraction <= 0) return

        var desiredVolume = 0
        // The product is truncated: 0.8 × 15 gives 12, and 0.7 × 7 = 4.9 gives 4. Starting from 0
        // makes the addition just the product.
        desiredVolume = (desiredVolume + desiredVolumeFraction * audioManager.getStreamMaxVolume(
            alarmService.getMainAlarmStreamType()
        )).toInt()

        val currentVolume = audioManager.getStreamVolume(alarmService.getMainAlarmStreamType())
        // An already matching volume is neither changed nor saved.
        if (currentVolume == desiredVolume) {
            return
        }

        // If setting the volume fails, the error is logged and no previous volume is saved or
        // announced.
        try {
            audioManager.setStreamVolume(alarmService.getMainAlarmStreamType(), desiredVolume, 0)
        } catch (e: java.lang.Exception) {
            Timber.e(e)
            return
        }

        // The previous volume is saved only after a successful change, so a restore has something
        // real to return to.
        prefProvider.saveInt("volumeBeforeWorkout", currentVolume)

        // The percent shown in the toast is the fraction scaled, e.g. 0.8 gives 80, not the
        // absolute stream level.
        val percent = (desiredVolumeFraction * 100).toInt()
        val message = if (currentVolume < desiredVolume) {
            context.getString(R.string.workout_volumeIncreased_msg, percent)
        } else {
            context.getString(R.string.workout_volumeDecreased_msg, percent)
        }
        context.toast(message)
    }

    override fun checkVolumeAfterWorkout() {
        // Restoring is on by default. It skips the same ringer and music cases as checkVolume.
        if (!prefProvider.getBoolean("restoreVolumeAfterWorkout", true))
            return

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return

        // if alarm type is notification and ringer mode is not normal - do nothing
        if (alarmService.getMainAlarmStreamType() == AudioManager.STREAM_NOTIFICATION &&
            audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL
        ) {
            return
        }

        // if alarm type is music and music is active - do nothing
        if (alarmService.getMainAlarmStreamType() == AudioManager.STREAM_MUSIC &&
            audioManager.isMusicActive
        ) {
            return
        }

        // Nothing is restored unless checkVolume saved a value during this workout.
        val desiredVolume = prefProvider.getIntOrNull("volumeBeforeWorkout") ?: return
        // When the volume already matches, the saved value stays stored.
        if (desiredVolume == audioManager.getStreamVolume(alarmService.getMainAlarmStreamType())) {
            return
        }

        try {
            audioManager.setStreamVolume(alarmService.getMainAlarmStreamType(), desiredVolume, 0)
        } catch (e: Exception) {
            Timber.e(e)
            return
        }

        // The saved value is removed only after a successful restore, so a failed attempt can be
        // retried later.
        prefProvider.remove("volumeBeforeWorkout")
        context.toast(R.string.workout_volumeRestored_msg)
    }

    override fun isAlarmCanHappenInFuture(): Boolean {
        // Strictly in the future; an alarm equal to now counts as past.
        return alarmTime != null && alarmTime!! > System.currentTimeMillis()
    }

    // alarm time has passed and the alarm has not been handled yet
    override fun isAlarmSetAndNotHandledInPast(): Boolean {
        // Example: if alarmTime and lastHandledAlarmTime are both T, the alarm is handled; moving
        // the alarm by ±10 s makes it unhandled again once its new time passes.
        return if (alarmTime == null) {
            false
        } else {
            alarmTime!! < System.currentTimeMillis() &&
                    (lastHandledAlarmTime == null || alarmTime!! != lastHandledAlarmTime!!)
        }
    }

    override fun isPreAlarmSetAndNotHandledInPast(): Boolean {
        // The same rule as the main alarm, applied to preAlarmTime and lastHandledPreAlarmTime.
        return if (preAlarmTime == null) {
            false
        } else {
            preAlarmTime!! < System.currentTimeMillis() &&
                    (lastHandledPreAlarmTime == null || preAlarmTime!! != lastHandledPreAlarmTime!!)
        }
    }

    private fun disableTimer() {
        // timerType is not reset here, so it keeps its last value.
        alarmTime = null
        preAlarmTime = null
        isUserExpectingSignal = false
    }

    private fun scheduleAlarmIfNecessary() {
        // Past or present moments are not scheduled; the alarm service only receives future times.
        if (alarmTime == null || alarmTime!! <= System.currentTimeMillis()) {
            return
        }

        val soundType = prefProvider.getString("alarm_soundType", "built_in")
        val vibrateType = prefProvider.getString("alarm_vibrateType", "500")
        val isNotify = prefProvider.getBoolean("alarm_isNotify", true)
        val isLight = prefProvider.getBoolean("alarm_isLight", false)
        // An alarm is skipped only when all four outputs are off: sound "0", vibrate "0", no
        // notification and no light. The defaults always schedule it.
        val alarmNeeded = !(soundType == "0" && vibrateType == "0" && !isNotify && !isLight)

        if (alarmNeeded) {
            alarmService.scheduleAlarm(
                type = AlarmType.MAIN_ALARM,
                alarmTimeMillis = alarmTime!!,
            )
        }
    }

    private fun schedulePreAlarmIfNecessary() {
        if (preAlarmTime == null || preAlarmTime!! <= System.currentTimeMillis()) {
            return
        }

        val soundType = prefProvider.getString("preAlarm_soundType", "built_in")
        val vibrateType = prefProvider.getString("preAlarm_vibrateType", "500")
        val isNotify = prefProvider.getBoolean("preAlarm_isNotify", true)
        val isLight = prefProvider.getBoolean("preAlarm_isLight", false)
        // Uses the same all-outputs-off rule as the main alarm, read from the preAlarm_ preference
        // keys.
        val preAlarmNeeded = !(soundType == "0" && vibrateType == "0" && !isNotify && !isLight)

        if (preAlarmNeeded) {
            alarmService.scheduleAlarm(
                type = AlarmType.PREPARATORY_ALARM,
                alarmTimeMillis = preAlarmTime!!,
            )
        }
    }

    /**
     * Finds the active workout, its last finished root exercise, the exercise of the last added set
     * (if it is in process) and the next exercise in superset
     */
    private fun searchActiveEntities() {
        // The locals start as null and are written to the fields together at the end, so a workout
        // that is not in process clears every field at once.
        var workout: Workout? = null
        var lastFinishedRootExercise: WExercise? = null
        var lastActiveWExercise: WExercise? = null
        var lastAddedSet: WSet? = null
        var nextWExerciseInSuperset: WExercise? = null

        // firstly look at active workouts
        val tempActiveWorkout = workoutRepo.getLastInProcessWorkout()
        // The last in-process workout is still rechecked against its computed state before being
        // accepted.
        if (tempActiveWorkout != null &&
            workoutRepo.getWorkoutState(tempActiveWorkout) == WorkoutState.WORKOUT_IN_PROCESS
        ) {
            workout = tempActiveWorkout

            // 1. define lastFinishedRootExercise
            lastFinishedRootExercise = wExerciseRepo.getWorkoutLastFinishedRootExercise(
                tempActiveWorkout.id
            )

            // 2. define activeWExercise
            // check that exercise of the last added set is in process
            lastAddedSet = setRepo.getLastAddedSet(tempActiveWorkout.id)
            // The active exercise is the one owning the most recently added set, whether it is a
            // root or a child.
            lastActiveWExercise = lastAddedSet?.let { wExerciseRepo.getWExercise(it.wExerciseId) }

            // The set and exercise are kept only while that exercise is in process. Otherwise both
            // are nulled, which leads checkAllTimers to the between-exercises rest.
            if (lastAddedSet != null &&
                lastActiveWExercise != null &&
                getWExerciseStateUseCase(lastActiveWExercise) == WExerciseState.WEXERCISE_IN_PROCESS
            ) {  // it is in process
                // A next superset exercise is looked up only for children inside a superset.
                if (lastActiveWExercise.isInsideSuperset) {
                    nextWExerciseInSuperset =
                        wExerciseRepo.getNextWExerciseInSuperset(lastActiveWExercise)
                }
            } else {
                // there is no in_process exercise
                lastActiveWExercise = null
                lastAddedSet = null
            }
        }

        activeWorkoutFlow.value = workout
        this.lastFinishedExercise = lastFinishedRootExercise
        this.activeWExercise = lastActiveWExercise
        this.activeSet = lastAddedSet
        this.nextWExerciseInSuperset = nextWExerciseInSuperset
    }

    /**
     * Set up timers info for active workout (pre-alarm and alarm)
     */
    private fun checkAllTimers() {
        // Clearing first means that any path below that sets no timer leaves none.
        disableTimer()

        // search wexercise and set
        activeSet?.let { set ->
            val wExercise =
                wExerciseRepo.getWExercise(set.wExerciseId) // it can be child or root exercise
            // If the set's exercise cannot be loaded, nothing is set, and because activeSet is
            // non-null the between-exercises rest is not tried either.
            wExercise?.let { we ->
                if (we.isRoot) {  // root exercise
                    // A set with the warming effort uses restAfterWarming; any other effort uses
                    // restAfterWorking.
                    val rest = if (set.effort == Effort.EFFORT_WARMING.id) {
                        // use warming rest
                        we.restAfterWarming
                    } else {
                        // use working rest
                        we.restAfterWorking
                    }
                    processSetAlarm(
                        finishDateTime = set.finishDateTime,
                        rest = rest
                    )
                    // Returning skips the between-exercises fallback at the end.
                    return
                }

                // A non-root exercise is assumed to have a parentId; a null one throws here.
                val parentExercise = wExerciseRepo.getWExercise(we.parentId!!) // get parent
                parentExercise?.let { pe ->
                    val childWExercises = wExerciseRepo.getChildWExercises(pe)

                    // get last child exercise
                    val lastWExercise = childWExercises?.lastOrNull()

                    // if last child exercise is active, process rest after superset
                    lastWExercise?.let { lastItem ->
                        if (set.wExerciseId == lastItem.id) {
                            // get last set of last exercise and use rest of parent
                            getLastSetUseCase(lastItem)?.let {
                                // Only a set on the last child of a superset starts a rest, using
                                // the parent's rest values. With children A and B, a set on A
                                // gives no timer so the user moves straight on, while a set on B
                                // uses the parent's rest, chosen by the effort of B's last set.
                                val rest = if (it.effort == Effort.EFFORT_WARMING.id) {
                                    // use warming rest
                                    pe.restAfterWarming
                                } else {
                                    // use working rest
                                    pe.restAfterWorking
                                }
                                processSetAlarm(
                                    finishDateTime = set.finishDateTime,
                                    rest = rest
                                )
                                return
                            }
                        }
                    }
                }
            }
        }

        // set rest timers
        if (activeSet == null) {
            // The between-exercises rest is considered only when no set is in process.
            processFinishedWExerciseAlarm()
        }
    }

    /**
     * rest is in seconds. Example: a set finished at 10:00:00 with a rest of 90 gives an alarm at
     * 10:01:30, and the pre-alarm comes earlier by the preference's pre-alarm time. A null rest,
     * or a moment already passed, disables the timer.
     */
    private fun processSetAlarm(finishDateTime: Long, rest: Int?) {
        if (rest == null) {
            disableTimer()
            return
        }

        val setTimerTime = finishDateTime + TimeUnit.SECONDS.toMillis(rest.toLong())
        if (System.currentTimeMillis() < setTimerTime) {
            timerType = TimerType.BETWEEN_SETS
            alarmTime = setTimerTime
            preAlarmTime = alarmTime!! - prefProvider.getPreAlarmTimeMs()
            isUserExpectingSignal = true

            schedulePreAlarmIfNecessary()
            scheduleAlarmIfNecessary()
        } else {
            disableTimer()
        }
    }

    private fun processFinishedWExerciseAlarm() {
        // timerType is set even when no rest is configured, and even when the rest has already
        // elapsed.
        lastFinishedExercise?.let { exercise ->
            timerType = TimerType.BETWEEN_EXERCISES
            val restAfter = exercise.restAfterExercise
            if (restAfter != null) {
                val wexerciseTimerTime =
                    (exercise.finishDateTime ?: 0) + TimeUnit.SECONDS.toMillis(restAfter.toLong())
                if (System.currentTimeMillis() >= wexerciseTimerTime) {
                    // Returning here leaves the timer disabled, as checkAllTimers cleared it
                    // beforehand.
                    return
                }

                alarmTime = wexerciseTimerTime
                preAlarmTime = alarmTime!! - prefProvider.getPreAlarmTimeMs()
                isUserExpectingSignal = true

                schedulePreAlarmIfNecessary()
                scheduleAlarmIfNecessary()
            }
        }
    }
}
