/*
 * Drives a workout screen. The init block loads the workout synchronously, and the first onLoad
 * starts one coroutine that may walk the user through enabling post notifications and then emits a
 * single follow-up command. Every step reaches the UI as a Command on commandFlow. Steps that need
 * an answer suspend on a stored Continuation, and the UI resumes it through the matching on…Result
 * or on…Clicked callback. The UI must collect commandFlow and answer each permission command, or
 * the coroutine stays suspended and no follow-up command is sent.
 */
package com.torlaria.gymup.training.presentation.workout

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.common.presentation.model.CheckPermissionResult
import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.notification_permission.domain.AreNotificationsEnabledUseCase
import com.torlaria.gymup.notification_permission.domain.NotificationPermissionRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class WorkoutViewModel(
    private val workoutId: Long,
    private val actionOnStart: Int,
    private val workoutRepo: WorkoutRepo,
    private val prefRepo: PrefRepo,
    private val notificationPermissionRepo: NotificationPermissionRepo,
    private val areNotificationsEnabledUseCase: AreNotificationsEnabledUseCase
) : ViewModel() {

    companion object {
        // Show one more request dialog if first one was refused but only after this period
        private const val POST_NOTIFICATION_REQUEST_COOLDOWN_MS: Long = 86400000 // 24 hours

        /**
         * A runtime permission denial that comes back within this many milliseconds is taken as
         * automatic, meaning the system did not really show the dialog.
         */
        private const val ANDROID_ALWAYS_DENY_TIME_MS: Long = 1000
    }

    /**
     * Commands sent to the UI. CheckShouldShowRequestPermissionRationale,
     * ShowExplainPostNotificationPermissionDialog, RequestPostNotificationPermission and
     * OpenNotificationSectionInAppSettings each expect a callback into this class with the result.
     */
    sealed class Command {
        data object NavigateBack : Command()
        data object ShowExplainPostNotificationPermissionDialog : Command()
        data object CheckShouldShowRequestPermissionRationale : Command()
        data object RequestPostNotificationPermission : Command()
        data object OpenNotificationSectionInAppSettings : Command()
        data object ShowForgetFinishDialog : Command()
        data object FinishWorkout : Command()
        data object StartPlannedWorkout : Command()
        data object CheckOpenFirstExercise : Command()
        data object CheckAllTooltips : Command()
    }

    /**
     * Assigned only when the repository finds the workout. onLoad checks successInit before
     * anything reads it.
     */
    private lateinit var workout: Workout

    /**
     * No replay and no buffer, so a command emitted while nothing is collecting is dropped rather
     * than queued.
     */
    private val _commandFlow = MutableSharedFlow<Command>()
    val commandFlow: SharedFlow<Command> = _commandFlow.asSharedFlow()
    /**
     * Each continuation is stored just before its command is emitted, so the callback that answers
     * that command can resume the waiting permission flow.
     */
    private var waitUserAgreeContinuation: Continuation<Boolean>? = null
    private var waitRationaleResultContinuation: Continuation<Boolean>? = null
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null

    // Read from preferences on first access, saved back on every change
    private var checkIfForgetFinish: Boolean? = null
        get() {
            // Falls back to true when nothing is stored, so the hint is on by default.
            if (field == null) {
                field = prefRepo.getBoolean("isCheckIfForgetFinish", true)
            }
            return field
        }
        set(value) {
            field = value
            // Each assignment is written straight to preferences, so an opt-out outlives this
            // ViewModel.
            prefRepo.saveBoolean("isCheckIfForgetFinish", value)
        }
    /**
     * Makes sure actionOnStart is applied at most once for this instance.
     */
    private var checkActionOnStart = true
    private var firstTime: Boolean = true
    private var successInit = false

    init {
        val w = workoutRepo.getWorkout(workoutId)
        if (w != null) {
            workout = w
            successInit = true
        }
    }

    fun onLoad() {
        // The workout id did not resolve in init, so the screen leaves instead of touching the
        // unset workout.
        if (!successInit) {
            command(Command.NavigateBack)
            return
        }
        // Later onLoad calls on the same instance skip the permission flow and the start action.
        if (firstTime) {
            firstTime = false
            makeActionsOnFirstScreenOpening()
        }
    }

    /**
     * The follow-up command is chosen only after the permission check returns, however many
     * dialogs it suspended on.
     */
    private fun makeActionsOnFirstScreenOpening(): Job = viewModelScope.launch {
        val checkPermissionResult = checkPostNotificationPermission()
        Timber.i("checkPermissionResult=$checkPermissionResult")

        ///////////////////////////////////////////////////////////////////////////
        // Decide what to do next
        ///////////////////////////////////////////////////////////////////////////
        var command: Command? = null
        if (checkActionOnStart) {
            checkActionOnStart = false
            // Codes 1, 2 and 3 map to a command. Any other value leaves command null; for example
            // 0 falls through to the forget-finish check.
            when (actionOnStart) {
                1 -> command = Command.FinishWorkout
                2 -> command = Command.StartPlannedWorkout
                3 -> command = Command.CheckOpenFirstExercise
            }
        }
        // The start action wins over the forget-finish dialog, and that dialog wins over the
        // tooltips.
        if (command != null) {
            command(command)
        } else if (needForgetFinishHint()) {
            command(Command.ShowForgetFinishDialog)
        } else {
            command(Command.CheckAllTooltips)
        }
    }

    /**
     * Returns without any UI when a gate below blocks the suggestion. Otherwise it runs rationale,
     * explain dialog, runtime dialog and app settings in that order, stopping at the first refusal
     * or grant.
     */
    private suspend fun checkPostNotificationPermission(): CheckPermissionResult {
        //========================================================
        // Check whether we should even suggest to enable notifications
        //========================================================
        val shouldSuggest: Boolean
        val suggestReason: String
        // Gates are checked top to bottom and the first that matches sets the logged reason.
        if (workoutRepo.getWorkoutState(workout) != WorkoutState.WORKOUT_IN_PROCESS) {
            shouldSuggest = false
            suggestReason = "Workout is not in process state"
        } else if (areNotificationsEnabledUseCase.execute()) {
            shouldSuggest = false
            suggestReason = "Already granted"
        } else if (prefRepo.getBoolean("disablePostNotificationsRequest", false)) {
            shouldSuggest = false
            suggestReason = "Auto request is denied by settings"
        } else if (diffToNow(notificationPermissionRepo.getPostNotificationPermissionSuggestionTime()) < POST_NOTIFICATION_REQUEST_COOLDOWN_MS) {
            shouldSuggest = false
            suggestReason = "Cooldown yet"
        } else {
            shouldSuggest = true
            suggestReason = "" // Should never be shown to user
        }
        if (!shouldSuggest) {
            return CheckPermissionResult(
                permissionGranted = false,
                shouldShowExplainDialog = false,
                reason = suggestReason
            )
        }
        // The suggestion time is saved before any dialog, so the cooldown starts even if the user
        // refuses or never answers.
        notificationPermissionRepo.setPostNotificationPermissionSuggestionTime(System.currentTimeMillis())

        // Stays null until the explain dialog is shown, which lets step 4 tell whether the user
        // has already seen it.
        var dialogResult: Boolean? = null

        //========================================================
        // Runtime permission dialog is available since API 33
        //========================================================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            //----------------------------------------
            // Step 1: check if we can use system permission dialog
            //----------------------------------------
            val shouldShowRequestPermissionRationale = suspendCoroutine<Boolean> { cont ->
                waitRationaleResultContinuation = cont
                // Emitted through a launched coroutine, because the suspendCoroutine block cannot
                // call the suspending emit itself.
                command(Command.CheckShouldShowRequestPermissionRationale)
            }

            // A true rationale means the user denied once before, so the explanation comes before
            // the system dialog.
            if (shouldShowRequestPermissionRationale) {
                //----------------------------------------
                // Step 2: show explain dialog and ask user permission to use system dialog
                //----------------------------------------
                dialogResult = suspendCoroutine<Boolean> { cont ->
                    waitUserAgreeContinuation = cont
                    command(Command.ShowExplainPostNotificationPermissionDialog)
                }
                // A refusal in the explain dialog ends the flow here, before any system dialog is
                // shown.
                if (dialogResult == false) {
                    return CheckPermissionResult(
                        permissionGranted = false,
                        shouldShowExplainDialog = true,
                        reason = "User refused in internal dialog"
                    )
                }
            }

            // remember time before runtime dialog will show
            val startRuntimeDialogTime = System.currentTimeMillis()

            //----------------------------------------
            // Step 3: show runtime permission dialog
            //----------------------------------------
            val result = suspendCoroutine<Boolean> { cont ->
                waitPermissionResultContinuation = cont
                // Resumed by onRequestPostNotificationPermissionResult with the system's grant
                // result.
                command(Command.RequestPostNotificationPermission)
            }
            // if permission is granted - stop
            if (result) {
                return CheckPermissionResult(
                    permissionGranted = true,
                    shouldShowExplainDialog = true,
                    reason = "Granted in runtime dialog"
                )
            }
            // if runtime dialog popup for short and then returns false,
            // it means that user has already refused before in runtime dialog checkbox "Don't ask again"
            if (diffToNow(startRuntimeDialogTime) > ANDROID_ALWAYS_DENY_TIME_MS) {
                // Reached only if the denial took more than 1000 ms, meaning the user saw the
                // dialog and refused it. A denial after, say, 300 ms falls through to the explain
                // dialog and app settings.
                return CheckPermissionResult(
                    permissionGranted = false,
                    shouldShowExplainDialog = true,
                    reason = "User refused in runtime dialog"
                )
            }
        }

        //----------------------------------------
        // step 4: show explain dialog if it wasn't shown yet
        //----------------------------------------
        if (dialogResult == null) {
            // Reached on API levels below 33, or after a fast automatic denial when no rationale
            // dialog was shown earlier.
            dialogResult = suspendCoroutine<Boolean> { cont ->
                waitUserAgreeContinuation = cont
                command(Command.ShowExplainPostNotificationPermissionDialog)
            }
            if (dialogResult == false) {
                return CheckPermissionResult(
                    permissionGranted = false,
                    shouldShowExplainDialog = true,
                    reason = "User refused in internal dialog"
                )
            }
        }
        //----------------------------------------
        // step 5: open notification section in app settings
        //----------------------------------------
        val notificationsEnabledResult = suspendCoroutine<Boolean> { cont ->
            waitPermissionResultContinuation = cont
            // Resumed by onRequestPostNotificationPermissionThroughAppSettingsResult once the user
            // returns from the settings screen.
            command(Command.OpenNotificationSectionInAppSettings)
        }
        return CheckPermissionResult(
            permissionGranted = notificationsEnabledResult,
            shouldShowExplainDialog = true,
            reason = if (notificationsEnabledResult) "Granted in app settings" else "User refused in app settings"
        )
    }

    /**
     * Resumes the runtime dialog wait with the grant result the caller passes in.
     */
    fun onRequestPostNotificationPermissionResult(isGranted: Boolean) {
        areNotificationsEnabledUseCase.execute()
        waitPermissionResultContinuation?.resume(isGranted)
    }

    fun onRequestPostNotificationPermissionThroughAppSettingsResult() {
        // The settings screen gives back no result, so the real notification state is queried
        // again here.
        val isGranted = areNotificationsEnabledUseCase.execute()
        waitPermissionResultContinuation?.resume(isGranted)
    }

    /**
     * Passes the result of shouldShowRequestPermissionRationale() to the waiting permission check.
     *
     * shouldShowRequestPermissionRationale() will return true if the user has previously denied your request once,
     * and they have not also checked the "Don't ask me again" checkbox.
     * If the user checks "Don't ask me again" or has denied your request twice,
     * this returns false (which matches the getUserSelectedOption() return value).
     * If the device policy prohibits the app from having that permission,
     * shouldShowRequestPermissionRationale() also returns false.
     */
    fun onCheckShouldShowRequestPermissionRationaleResult(shouldShow: Boolean) {
        // Does nothing when no rationale check has been started, because the continuation is still
        // null.
        waitRationaleResultContinuation?.resume(shouldShow)
    }

    fun onPostNotificationPermissionDialogPositiveClicked() {
        // Resumes the explain dialog wait with agreement, which moves the flow on to the system
        // dialog or settings.
        waitUserAgreeContinuation?.resume(true)
    }

    fun onPostNotificationPermissionDialogNegativeClicked() {
        // Negative and cancelled both resume with false, so both count as a refusal in the
        // internal dialog.
        waitUserAgreeContinuation?.resume(false)
    }

    fun onPostNotificationPermissionDialogCancelled() {
        waitUserAgreeContinuation?.resume(false)
    }


    /**
     * Returns right away so callers, including suspendCoroutine blocks, do not wait for a
     * collector.
     */
    private fun command(command: Command): Job = viewModelScope.launch {
        _commandFlow.emit(command)
    }

    /**
     * True when at least two root exercises are in process. For example, with states in process,
     * done and in process, the count is 2 and the hint is shown.
     */
    private fun needForgetFinishHint(): Boolean {
        // Compared with false because the property is nullable. Reading it loads the stored
        // preference on first access.
        if (checkIfForgetFinish == false) return false
        var inProcess = 0
        // it's better to have aggregated function
        val rootExercises = workoutRepo.getWorkoutRootExercises(workoutId)
        rootExercises.forEach { exercise ->
            if (workoutRepo.getWExerciseState(exercise) == WExerciseState.WEXERCISE_IN_PROCESS) {
                inProcess++
            }
        }
        return inProcess >= 2
    }

    fun onForgetFinishDialogNotRemindClicked() {
        // The setter persists this, so the forget-finish dialog stays off for later screens too.
        checkIfForgetFinish = false
    }

    fun onForgetFinishDialogOkClicked() {

    }
}
