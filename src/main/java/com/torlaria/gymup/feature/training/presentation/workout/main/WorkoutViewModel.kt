/*
 * Drives a workout screen. It loads the workout by id at construction, and the first time the
 * screen loads it runs a post-notification permission flow before choosing one follow-up command.
 * The permission flow is a chain of suspensions: it stores a continuation, emits a request
 * `Command` through `commandFlow`, and waits until the UI calls the matching `on…` callback, which
 * resumes that continuation with the answer. The UI must collect `commandFlow` and answer every
 * request command, or the flow stays suspended and no follow-up command is sent.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.os.Build

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torlaria.gymup.appcore.notification.permission.NotificationPermissionManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.model.CheckPermissionResult
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import timber.log.Timber

class WorkoutViewModel(
    private val workoutId: Long,
    private val actionOnStart: Int,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val prefProvider: PrefProvider,
    private val notificationPermissionManager: NotificationPermissionManager
) : ViewModel() {

    /**
     * With no replay and no buffer, a command emitted while nobody is collecting is dropped, so a
     * lost permission request leaves its waiting continuation suspended for good.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()

    /**
     * Set only when the repo returns a workout; `onLoad` checks it before anything reads the
     * lateinit `workout`.
     */
    private var successInit = false
    private var checkActionOnStart = true
    private var firstTime = true

    private lateinit var workout: Workout

    init {
        workoutRepo.getWorkout(workoutId)?.let {
            workout = it
            successInit = true
        }
    }

    /**
     * Walks a fixed sequence of gates and returns at the first one that settles the outcome. Each
     * result records whether the user was asked anything, which the caller only logs.
     */
    private suspend fun checkPostNotificationPermission(): CheckPermissionResult {
        // If workout is not in process, no need in notifications
        if (workoutRepo.getWorkoutState(workout) != WorkoutState.WORKOUT_IN_PROCESS) {
            return CheckPermissionResult(
                granted = false, userInteracted = false, reason = "Workout is not in process state"
            )
        }

        // Everything is granted automatically. No need to do something
        if (notificationPermissionManager.areNotificationsEnabled()) {
            return CheckPermissionResult(granted = true, userInteracted = false, reason = "Already granted")
        }

        // User checked "do not ask permission". Don't ask anymore then
        if (prefProvider.getBoolean(PREF_DISABLE_POST_NOTIFICATIONS_REQUEST, false)) {
            return CheckPermissionResult(
                granted = false, userInteracted = false, reason = "Auto request is denied by settings"
            )
        }

        // Minimal time before next request must pass
        if (notificationPermissionManager.postNotificationPermissionSuggestionTime.diffToNow() <
            MIN_TIME_BEFORE_NEXT_REQUEST_MS
        ) {
            return CheckPermissionResult(granted = false, userInteracted = false, reason = "Cooldown yet")
        }

        // Set the current time as the last suggestion time
        notificationPermissionManager.postNotificationPermissionSuggestionTime = System.currentTimeMillis()

        // If a rationale should be shown, show the explain dialog before the system request
        var userAgreed: Boolean? = null // Null means did not show explain dialog
        // The rationale check and the runtime request run only on API 33 and above; older devices
        // go straight to the explain dialog and the app settings.
        if (Build.VERSION.SDK_INT >= 33) {
            // The continuation is stored before the command is emitted, so
            // `onCheckShouldShowRequestPermissionRationaleResult` always finds it.
            val shouldShowRequestPermissionRationale = suspendCoroutine {
                waitRationaleResultContinuation = it
                command(Command.CheckShouldShowRequestPermissionRationale)
            }
            if (shouldShowRequestPermissionRationale) {
                userAgreed = suspendCoroutine {
                    waitUserAgreeContinuation = it
                    command(Command.ShowExplainPostNotificationPermissionDialog)
                }
                if (userAgreed == false) {
                    return CheckPermissionResult(
                        granted = false,
                        userInteracted = true,
                        reason = "User refused in internal dialog"
                    )
                }
            }

            // Run system request. Remember the time to check whether dialog was shown
            val currentTime = System.currentTimeMillis()
            // Resumed by `onRequestPostNotificationPermissionResult` with the system's answer.
            val granted = suspendCoroutine {
                waitPermissionResultContinuation = it
                command(Command.RequestPostNotificationPermission)
            }
            if (granted) {
                return CheckPermissionResult(
                    granted = true,
                    userInteracted = true,
                    reason = "Granted in runtime dialog"
                )
            }

            // A result that arrives too quickly means the system dialog was not shown at all.
            // Otherwise the user refused in it.
            if (currentTime.diffToNow() > EPSILON_REQUEST_RUNTIME_PERMISSION_DIALOG_RESULT) {
                // For example, a denial that arrives 1500 ms after the request exceeds the 1000 ms
                // threshold and counts as a refusal in the dialog. One that arrives after 200 ms
                // falls through to the explain dialog and the app settings path.
                return CheckPermissionResult(
                    granted = false,
                    userInteracted = true,
                    reason = "User refused in runtime dialog"
                )
            }
        }

        // Internal dialog is not shown yet
        if (userAgreed == null) {
            // Reached below API 33, or on 33+ when no rationale was needed and the system returned
            // a denial almost instantly. If the explain dialog was already shown, `userAgreed` is
            // non-null here and the dialog is not repeated.
            userAgreed = suspendCoroutine {
                waitUserAgreeContinuation = it
                command(Command.ShowExplainPostNotificationPermissionDialog)
            }
            if (userAgreed == false) {
                return CheckPermissionResult(
                    granted = false, userInteracted = true, reason = "User refused in internal dialog"
                )
            }
        }

        // Ask the user to enable notifications in the app settings
        val granted = suspendCoroutine {
            // Resumed by `onRequestPostNotificationPermissionThroughAppSettingsResult`, which
            // reads the current notification state instead of receiving a value.
            waitPermissionResultContinuation = it
            command(Command.OpenNotificationSectionInAppSettings)
        }
        return CheckPermissionResult(
            granted = granted,
            userInteracted = true,
            reason = if (granted) "Granted in app settings" else "User refused in app settings"
        )
    }

    /**
     * Passes on the system's result. If no request is pending, the field is null and nothing
     * happens.
     */
    fun onRequestPostNotificationPermissionResult(granted: Boolean) {
        notificationPermissionManager.areNotificationsEnabled()
        waitPermissionResultContinuation?.resume(granted)
    }

    /**
     * The settings screen returns no answer, so the result is whether notifications are enabled
     * once the user comes back.
     */
    fun onRequestPostNotificationPermissionThroughAppSettingsResult() {
        val granted = notificationPermissionManager.areNotificationsEnabled()
        waitPermissionResultContinuation?.resume(granted)
    }

    fun onCheckShouldShowRequestPermissionRationaleResult(shouldShowRequestPermissionRationale: Boolean) {
        waitRationaleResultContinuation?.resume(shouldShowRequestPermissionRationale)
    }

    fun onPostNotificationPermissionDialogPositiveClicked() {
        waitUserAgreeContinuation?.resume(true)
    }

    /**
     * Negative and cancel both resume with false, so both end the flow as a refusal in the
     * internal dialog.
     */
    fun onPostNotificationPermissionDialogNegativeClicked() {
        waitUserAgreeContinuation?.resume(false)
    }

    fun onPostNotificationPermissionDialogCancelled() {
        waitUserAgreeContinuation?.resume(false)
    }

    /**
     * Meant to be called on every screen load. Without a workout it only navigates back, and the
     * first-opening actions run once per ViewModel instance.
     */
    fun onLoad() {
        if (!successInit) {
            command(Command.NavigateBack)
            return
        }
        if (firstTime) {
            firstTime = false
            makeActionsOnFirstScreenOpening()
        }
    }

    /**
     * The start command is chosen only after the whole permission flow finishes, including any
     * dialogs. At most one command follows, by priority: the start action, then the forget-finish
     * dialog, then tooltips.
     */
    private fun makeActionsOnFirstScreenOpening() = viewModelScope.launch {
        val checkPermissionResult = checkPostNotificationPermission()
        Timber.i("checkPermissionResult=$checkPermissionResult")

        val command = if (checkActionOnStart) {
            checkActionOnStart = false
            // Any other code, such as 0, gives null, and the method falls through to the
            // forget-finish check.
            when (actionOnStart) {
                ACTION_FINISH_WORKOUT -> Command.FinishWorkout
                ACTION_START_PLANNED_WORKOUT -> Command.StartPlannedWorkout
                ACTION_CHECK_OPEN_FIRST_EXERCISE -> Command.CheckOpenFirstExercise
                else -> null
            }
        } else null

        if (command != null) {
            command(command)
            return@launch
        }

        if (needForgetFinishHint()) {
            command(Command.ShowForgetFinishDialog)
            return@launch
        }

        command(Command.CheckAllTooltips)
    }

    /**
     * Each emit runs in its own coroutine, so callers never wait for a collector.
     */
    private fun command(command: Command) = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    // region ForgetFinish helper
    private fun needForgetFinishHint(): Boolean {
        // Compared with false because the cached value is nullable, so null is treated as enabled.
        if (getCheckIfForgetFinish() == false) return false

        val rootExercises = wExerciseRepo.getWorkoutRootExercises(workoutId)
        // Only root exercises are counted. For example, four roots with two still in process give
        // 2, which meets the threshold, so the hint is shown.
        val unfinishedCount = rootExercises.map { getWExerciseStateUseCase(it) }
            .count { it == WExerciseState.WEXERCISE_IN_PROCESS }
        return unfinishedCount >= 2
    }

    /**
     * Turning the hint off is saved to preferences, so later workouts skip the check too.
     */
    fun onForgetFinishDialogNotRemindClicked() {
        setCheckIfForgetFinish(false)
    }

    /**
     * Does nothing. Needed just to handle event by ViewModel
     */
    fun onForgetFinishDialogOkClicked() {}

    /**
     * Reads the preference once, defaulting to true, and then serves the cached value.
     */
    private fun getCheckIfForgetFinish(): Boolean? {
        if (checkIfForgetFinish == null) {
            checkIfForgetFinish = prefProvider.getBoolean(PREF_IS_CHECK_IF_FORGET_FINISH, true)
        }
        return checkIfForgetFinish
    }

    /**
     * Keeps the in-memory cache and the stored preference in step.
     */
    private fun setCheckIfForgetFinish(value: Boolean?) {
        checkIfForgetFinish = value
        prefProvider.saveBoolean(PREF_IS_CHECK_IF_FORGET_FINISH, value)
    }
    // endregion

    private var checkIfForgetFinish: Boolean? = null

    /**
     * Each field holds the single pending resume point for its kind of answer and is overwritten
     * just before the matching command is emitted.
     */
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null
    private var waitRationaleResultContinuation: Continuation<Boolean>? = null
    private var waitUserAgreeContinuation: Continuation<Boolean>? = null

    /**
     * The first six commands are one-way. The last four each expect a callback that resumes the
     * permission flow.
     */
    sealed class Command {
        data object NavigateBack : Command()
        data object ShowForgetFinishDialog : Command()
        data object FinishWorkout : Command()
        data object StartPlannedWorkout : Command()
        data object CheckOpenFirstExercise : Command()
        data object CheckAllTooltips : Command()
        data object OpenNotificationSectionInAppSettings : Command()
        data object RequestPostNotificationPermission : Command()
        data object CheckShouldShowRequestPermissionRationale : Command()
        data object ShowExplainPostNotificationPermissionDialog : Command()
    }

    private companion object {
        const val PREF_DISABLE_POST_NOTIFICATIONS_REQUEST = "disablePostNotificationsRequest"
        const val PREF_IS_CHECK_IF_FORGET_FINISH = "isCheckIfForgetFinish"
        /**
         * 86 400 000 ms is 24 hours between automatic permission suggestions.
         */
        const val MIN_TIME_BEFORE_NEXT_REQUEST_MS = 86400000L
        /**
         * A denial that comes back within 1000 ms of the request is taken to mean the system
         * dialog was never shown.
         */
        const val EPSILON_REQUEST_RUNTIME_PERMISSION_DIALOG_RESULT = 1000L
        /**
         * Values accepted in `actionOnStart`; each maps to one start command.
         */
        const val ACTION_FINISH_WORKOUT = 1
        const val ACTION_START_PLANNED_WORKOUT = 2
        const val ACTION_CHECK_OPEN_FIRST_EXERCISE = 3
    }
}
