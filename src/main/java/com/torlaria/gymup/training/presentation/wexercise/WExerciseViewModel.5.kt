/*
 * Drives the screen for one exercise inside a workout: a table of sets that can be selected, the
 * tooltips, deleting sets or the whole exercise, and the automatic actions that follow once a set
 * is added. The UI reads the StateFlow fields and sends clicks to the public methods, and the
 * model answers through command(...). Selection is kept in diffSetItems and mirrored into the
 * table body and action-mode flows. After a set is added, a coroutine may ask for the exact-alarm
 * permission through suspended continuations that dialog callbacks resume. It then either opens
 * the timer or moves on through the circuit, right away or after a countdown that
 * onAutoActionNotCancelled completes.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.text.format.DateUtils
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.common.presentation.model.CheckPermissionResult
import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.exercise.domain.getDescription
import com.torlaria.gymup.exercise.domain.isRoot
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.getDescription
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class WExerciseViewModel(
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefRepo: PrefRepo,
    private val resRepo: ResRepo,
    savedStateHandle: SavedStateHandle,
    private val tooltipRepo: TooltipRepo,
    private val alarmRepo: AlarmRepo
) : BaseViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the saved state has no "wExerciseId" entry,
     * so the screen must always be opened with that argument.
     */
    private val wExerciseId: Long = checkNotNull(savedStateHandle["wExerciseId"])
    /**
     * Must be assigned before any method that reads it runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wExercise: WExercise

    private val _actionModeFlow = MutableStateFlow<ActionModeData?>(null)
    val actionModeFlow: StateFlow<ActionModeData?> = _actionModeFlow
    private val _infoSectionFlow = MutableStateFlow<ExerciseSectionData?>(null)
    val infoSectionFlow: StateFlow<ExerciseSectionData?> = _infoSectionFlow
    private val _tableTitleSectionFlow = MutableStateFlow<TableTitleSectionData?>(null)
    val tableTitleSectionFlow: StateFlow<TableTitleSectionData?> = _tableTitleSectionFlow
    /**
     * Takes a new value only through toggleItem, which writes the current diffSetItems into it
     * after each selection change.
     */
    private val _tableBodySectionFlow = MutableStateFlow<List<DiffSetItem>>(emptyList())
    /**
     * Holds the rows together with their selected flags, and is the source the delete and
     * action-mode logic reads.
     */
    private var diffSetItems = listOf<DiffSetItem>()
    private var workoutChangeJob: Job? = null

    /** For autoforward to next exercise in circuit */
    private var nextExerciseInSuperset: WExercise? = null

    /** For autoforward actions */
    private var pendingAutoAction: PendingAction? = null

    /**
     * Says which action a countdown started by SuggestAutoActionWithCountdown leads to once it
     * runs out.
     */
    private enum class PendingAction {
        OPEN_TIMER,
        NEXT_EXERCISE
    }

    fun onActionModeDeleteClicked() {
        // Rows with no currentSet are left out, so the dialog lists only sets that actually exist.
        val itemsToDelete = diffSetItems.filter { it.selected && it.diffSet.currentSet != null }
        val setDescriptions = itemsToDelete.map { diffSetItem ->
            diffSetItem.diffSet.currentSet?.getDescription(resRepo.getRes())
        }
        command(Command.ShowDeleteSetsDialog(setDescriptions))
    }

    fun onActionModeDestroyed() {
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onSetLongClicked(diffSetItem: DiffSetItem) {
        toggleItem(diffSetItem)
    }

    private fun updateActionModeFlow() {
        val selectedData = diffSetItems.filter { it.selected }
        if (selectedData.isEmpty()) {
            _actionModeFlow.value = null
            return
        }
        // Every flag below except amount depends on this, so a single selected row without a
        // currentSet turns all of them false.
        val allSelectedIsSetFull = selectedData.all { it.diffSet.currentSet != null }
        // Example: two selected rows, both with a currentSet and a non-null bindTime, give amount
        // 2, isOneSelected false, isMultipleFullSetsSelected true and isOnlyFullNotBindSetSelected
        // true.
        _actionModeFlow.value = ActionModeData(
            amount = diffSetItems.count { it.selected },
            isOneSelected = allSelectedIsSetFull && selectedData.size == 1,
            isOnlyFullSetSelected = allSelectedIsSetFull,
            isMultipleFullSetsSelected = allSelectedIsSetFull && selectedData.size > 1,
            isOnlyFullNotBindSetSelected = allSelectedIsSetFull &&
                    selectedData.all { it.diffSet.currentSet?.bindTime != null }
        )
    }

    fun onSetClicked(diffSetItem: DiffSetItem) {
        // While action mode shows at least one selected row, a tap changes the selection instead
        // of opening the set screen.
        if ((actionModeFlow.value?.amount ?: 0) > 0) {
            toggleItem(diffSetItem)
        } else {
            command(
                Command.NavigateToSetScreen(
                    setThId = null,
                    wExerciseId = wExerciseId,
                    topSetThId = diffSetItem.diffSet.topSet.id,
                    weightUnit = getWeightUnit(),
                    distanceUnit = getDistanceUnit()
                )
            )
        }
    }

    private fun toggleItem(diffSetItem: DiffSetItem) {
        // Rows are matched with ==, so every row equal to the tapped one flips its selected flag,
        // and the rest are returned unchanged.
        diffSetItems = diffSetItems.map { diffSet ->
            if (diffSet == diffSetItem) {
                diffSet.copy(selected = !diffSet.selected)
            } else {
                diffSet
            }
        }
        _tableBodySectionFlow.value = diffSetItems
        updateActionModeFlow()
    }

    /**
     * Returns true only when the tooltip was actually shown. It is skipped while the repo says the
     * tooltip is not needed or the table has no rows.
     */
    private fun checkEditTooltip(): Boolean {
        if (!tooltipRepo.isNeedEditTooltip()) return false
        if (diffSetItems.isEmpty()) return false
        command(Command.ShowEditTooltip)
        return true
    }

    private fun checkThExInfoTooltip(): Boolean {
        if (!tooltipRepo.isNeedThExInfoTooltip()) return false
        if (infoSectionFlow.value?.image == null) return false
        command(Command.ShowThExerciseInfoTooltip)
        return true
    }

    private fun checkConverterTooltip(): Boolean {
        if (!tooltipRepo.isNeedConverterTooltip()) return false
        if (tableTitleSectionFlow.value?.weightText == null) return false // wait for weight field
        command(Command.ShowConverterTooltip)
        return true
    }

    private fun checkAllAutoActionsOnSetAdded() {
        // Auto actions run only while the exercise is in process, so adding a set to a finished
        // exercise starts nothing.
        if (workoutRepo.getWExerciseState(wExercise) != WEXERCISE_IN_PROCESS) return
        viewModelScope.launch {
            // The result is only logged. The timer or next-exercise step runs whatever the
            // permission outcome is.
            val checkPermissionResult = checkAlarmPermission()
            Timber.i("checkPermissionResult=$checkPermissionResult")
            if (wExercise.isRoot()) {
                autoOpenTimerIfNecessary()
            } else {
                autoOpenNextSupersetExerciseIfNecessary()
            }
        }
    }

    /**
     * Ensures exact alarm permission is granted for timer.
     * Asks the user at most once a day and returns the outcome of the check.
     */
    private suspend fun checkAlarmPermission(): CheckPermissionResult {
        if (alarmRepo.isExactAlarmPossible()) {
            // permission already granted
            return CheckPermissionResult(true, false, "Already granted")
        } else if (prefRepo.getBoolean("disableAlarmRequest", false)) {
            return CheckPermissionResult(false, false, "Auto request is denied by settings")
        } else if (diffToNow(alarmRepo.getAlarmPermissionSuggestionTime()) < DateUtils.DAY_IN_MILLIS) {
            return CheckPermissionResult(false, false, "Cooldown yet")
        } else {
            // The time is saved before the dialog appears, so the one-day cooldown starts even
            // when the user refuses.
            alarmRepo.setAlarmPermissionSuggestionTime(System.currentTimeMillis())
            // The coroutine stays suspended until onAlarmPermissionDialogPositiveClicked resumes
            // this continuation.
            val isAgreed = suspendCoroutine<Boolean> { continuation ->
                waitUserAgreeContinuation = continuation
                command(Command.ShowExplainAlarmPermissionDialog)
            }
            if (!isAgreed) {
                return CheckPermissionResult(false, true, "User refused in internal dialog")
            }
            val isGranted = suspendCoroutine<Boolean> { continuation ->
                waitPermissionResultContinuation = continuation
                command(Command.OpenAlarmPermissionScreen)
            }
            return CheckPermissionResult(
                isGranted, true,
                if (isGranted) "Granted in app settings" else "User refused in app settings"
            )
        }
    }

    private fun autoOpenNextSupersetExerciseIfNecessary() {
        // not necessary if it's disabled
        if (!prefRepo.getBoolean("isAutoForwardSuperset", true)) return

        // A null result means the circuit has closed, and that picks both the message below and
        // the back navigation in openNextExerciseOrBack.
        nextExerciseInSuperset = workoutRepo.getNextWExerciseInCircuit(wExercise)
        val autoForwardDelay = prefRepo.getInt("autoForwardSupersetDelay", 1)
        // A delay of 0 skips the countdown. Otherwise the pending action is stored and carried out
        // in onAutoActionNotCancelled.
        if (autoForwardDelay == 0) {
            openNextExerciseOrBack()
        } else {
            pendingAutoAction = PendingAction.NEXT_EXERCISE
            val actionDescription = resRepo.getStr(
                if (nextExerciseInSuperset == null) R.string.exercise_finishCircuit_msg
                else R.string.exercise_autoforward_msg
            )
            command(
                Command.SuggestAutoActionWithCountdown(
                    description = actionDescription,
                    delay = autoForwardDelay
                )
            )
        }
    }

    /**
     * Tries to open next exercise in current circuit.
     * If it's null (i.e. circuit loop has closed) then go back (exit from current wExercise).
     */
    private fun openNextExerciseOrBack() {
        nextExerciseInSuperset.let {
            // On null both commands are sent in order: first the circuit-finish result, then back
            // navigation.
            if (it == null)
                command(Command.SetFinishCircuitResult)
            if (it == null)
                command(Command.NavigateBack)
            else
                command(Command.NavigateToSelf(it.id))
        }
    }

    private fun autoOpenTimerIfNecessary() {
        // not necessary for exercises in supersets (circles)
        if (!wExercise.isRoot()) return
        // not necessary if workout is finished
        if (workoutRepo.getWExerciseState(wExercise) != WEXERCISE_IN_PROCESS) return

        // The timer auto-open is off by default, unlike superset auto-forward, which defaults to
        // true with a delay of 1.
        val isEnabled = prefRepo.getBoolean("isAutoForwardToTimer", false)
        if (!isEnabled) return

        val autoForwardDelay = prefRepo.getInt("autoForwardToTimerDelay", 2)
        if (autoForwardDelay == 0) {
            command(Command.OpenTimerActivity)
        } else {
            pendingAutoAction = PendingAction.OPEN_TIMER
            command(
                Command.SuggestAutoActionWithCountdown(
                    description = resRepo.getStr(R.string.timer_autoOpening_msg),
                    delay = autoForwardDelay
                )
            )
        }
    }

    /****** MenuOptions *******/

    fun onMenuDeleteClicked() {
        val description = listOf(wExercise.getDescription(thExerciseRepo))
        command(Command.ShowDeleteWExerciseDialog(description))
    }

    fun onDeleteWExerciseSubmitted() {
        // The job is cancelled before deletion so it does not go on working on the exercise being
        // removed.
        workoutChangeJob?.cancel()
        workoutRepo.deleteWExercise(wExercise)
        checkActiveEntitiesIfNecessary("delete wExercise")
        command(Command.NavigateBack)
    }

    fun onMenuUnfinishClicked() {
        workoutRepo.setWExerciseUnfinished(wExercise)
        checkActiveEntitiesIfNecessary("unfinish wExercise")
        // The in-memory entity is changed to match the repo, so the menu and actions flows built
        // next see the exercise as unfinished.
        wExercise.finishDateTime = null
        updateOptionsMenuFlow()
        updateActionsSectionFlow()
    }

    fun onDeleteSetsSubmitted() {
        val itemsToDelete = diffSetItems.filter { it.selected && it.diffSet.currentSet != null }
        // The filter above guarantees currentSet is non-null, so !! does not throw here.
        itemsToDelete.forEach { workoutRepo.deleteSet(it.diffSet.currentSet!!) }
        // Statistics are recalculated once after all deletions, before the table and selection are
        // refreshed.
        workoutRepo.calcAndSaveWExerciseStatistic(wExercise)
        checkActiveEntitiesIfNecessary("delete selected set")
        updateAllOnSetAction()
        clearSelectionsAndUpdateActionModeFlow()
    }

    /**
     * Called when the countdown has run out without being cancelled
     */
    fun onAutoActionNotCancelled() {
        // If nothing is pending, the callback does nothing. The stored action is not cleared here,
        // so a later call repeats it.
        when (pendingAutoAction) {
            PendingAction.OPEN_TIMER -> command(Command.OpenTimerActivity)
            PendingAction.NEXT_EXERCISE -> openNextExerciseOrBack()
            null -> {}
        }
    }

    /****** Alarm permission *******/

    private var waitUserAgreeContinuation: Continuation<Boolean>? = null

    fun onAlarmPermissionDialogPositiveClicked() {
        // Resumes the first step of checkAlarmPermission with true, which then goes on to open the
        // system permission screen.
        waitUserAgreeContinuation?.resume(true)
    }

    private var waitPermissionResultContinuation: Continuation<Boolean>? = null

}
