package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.text.format.DateUtils
import androidx.lifecycle.viewModelScope
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.ui.base.BaseViewModel
import com.torlaria.gymup.appcore.ui.model.CheckPermissionResult
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class WExerciseViewModel @Inject constructor(
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val prefProvider: PrefProvider,
    private val resProvider: ResProvider,
    private val tooltipManager: TooltipManager,
    private val alarmService: AlarmService,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase,
    private val entityResHelper: EntityResHelper
) : BaseViewModel() {
    private val tableTitleSectionFlow: StateFlow<TableTitleSectionData?> = MutableStateFlow<TableTitleSectionData?>(null)

    /**
     * This must be assigned before any handler runs. Otherwise, accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wExercise: WExercise
    private var diffSetItems: List<DiffSetItem> = emptyList()

    private var wExerciseChangeJob: Job? = null
    private var nextExerciseInSuperset: WExercise? = null
    private var pendingAutoAction: PendingAction? = null

    private var waitUserAgreeContinuation: Continuation<Boolean>? = null
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null

    private enum class PendingAction {
        OPEN_TIMER,
        NEXT_EXERCISE,
    }

    fun onActionModeBindClicked() {
        val time = System.currentTimeMillis()
        // Every selected set gets the same timestamp, which marks them as bound together. Rows
        // without a current set are skipped.
        diffSetItems
            .filter { item -> item.selected && (item.diffSet.currentSet != null) }
            .forEach { item ->
                item.diffSet.currentSet!!.bindTime = time
                setRepo.saveSet(item.diffSet.currentSet!!)
            }
        clearSelectionsAndUpdateActionModeFlow()
        updateTableBodySectionFlow()
    }

    fun onActionModeUnbindClicked() {
        diffSetItems
            .filter { item -> item.selected && (item.diffSet.currentSet != null) }
            .forEach { item ->
                item.diffSet.currentSet!!.bindTime = null
                setRepo.saveSet(item.diffSet.currentSet!!)
            }
        clearSelectionsAndUpdateActionModeFlow()
        updateTableBodySectionFlow()
    }

    private fun checkConverterTooltip(): Boolean {
        if (!tooltipManager.isNeedConverterTooltip()) return false
        // The tooltip is shown only when the table has a weight column. A return of true means it
        // was shown.
        if (tableTitleSectionFlow.value?.weightText == null) return false
        command(Command.ShowConverterTooltip)
        return true
    }

    private fun checkAllAutoActionsOnSetAdded() {
        if (getWExerciseStateUseCase(wExercise) != WExerciseState.WEXERCISE_IN_PROCESS) return

        viewModelScope.launch {
            // The auto action waits until the permission flow has finished, so a countdown never
            // overlaps the dialogs. The result is only logged, and the auto action runs whether or
            // not permission was granted.
            val checkResult = checkAlarmPermission()
            Timber.i("checkPermissionResult=$checkResult")

            // Root exercises may open the timer. Other exercises move forward inside their circuit
            // instead.
            if (wExercise.isRoot()) {
                autoOpenTimerIfNecessary()
            } else {
                autoOpenNextSupersetExerciseIfNecessary()
            }
        }
    }

    private suspend fun checkAlarmPermission(): CheckPermissionResult {
        if (alarmService.isExactAlarmPossible()) return CheckPermissionResult(
            hasPermission = true,
            isInternalDialogShown = false,
            msg = "Already granted"
        )

        val isRequestDisabled = prefProvider.getBoolean("disableAlarmRequest", false)
        if (isRequestDisabled) {
            return CheckPermissionResult(
                hasPermission = false,
                isInternalDialogShown = false,
                msg = "Auto request is denied by settings"
            )
        }

        val lastRequestMillis = alarmService.getAlarmPermissionSuggestionTime()
        val diffToNow = lastRequestMillis.diffToNow()
        // This limits the prompt to once per day. For example, if the last suggestion was 20 hours
        // ago, the method returns with no dialog shown.
        if (diffToNow < DateUtils.DAY_IN_MILLIS) return CheckPermissionResult(
            hasPermission = false,
            isInternalDialogShown = false,
            msg = "Cooldown yet"
        )

        // The suggestion time is stored before the dialog is shown, so the one-day cooldown
        // applies even if the user refuses or never answers.
        alarmService.setAlarmPermissionSuggestionTime(System.currentTimeMillis())

        // The coroutine stays suspended until one of the alarm-permission dialog callbacks resumes
        // this continuation with the user's choice.
        val userAgreeToRequestPermission = suspendCoroutine {
            waitUserAgreeContinuation = it
            command(Command.ShowExplainAlarmPermissionDialog)
        }
        if (!userAgreeToRequestPermission) {
            return CheckPermissionResult(
                hasPermission = false,
                isInternalDialogShown = true,
                msg = "User refused in internal dialog"
            )
        }

        // This suspends again until the app-settings screen returns. The outcome is then read back
        // from the alarm service.
        val permissionResult = suspendCoroutine {
            waitPermissionResultContinuation = it
            command(Command.OpenAlarmPermissionScreen)
        }
        return CheckPermissionResult(
            hasPermission = permissionResult,
            isInternalDialogShown = true,
            msg = if (permissionResult) "Granted in app settings"
            else "User refused in app settings"
        )
    }

    private fun autoOpenNextSupersetExerciseIfNecessary() {
        if (!prefProvider.getBoolean("isAutoForwardSuperset", true)) return

        // A null here means this is the last exercise in the circuit. Finishing then reports the
        // circuit as done and navigates back.
        nextExerciseInSuperset = wExerciseRepo.getNextWExerciseInCircuit(wExercise)

        val delayInSec = prefProvider.getInt("autoForwardSupersetDelay", 1)
        // A delay of 0 acts at once, with no countdown and no pending action stored.
        if (delayInSec == 0) {
            openNextExerciseOrBack()
            return
        }

        // The stored action is carried out by onAutoActionNotCancelled once the countdown ends
        // without being cancelled.
        pendingAutoAction = PendingAction.NEXT_EXERCISE
        command(
            Command.SuggestAutoActionWithCountdown(
                message = resProvider.getStr(
                    if (nextExerciseInSuperset == null) R.string.exercise_finishCircuit_msg
                    else R.string.exercise_autoforward_msg
                ),
                delayInSec = delayInSec
            )
        )
    }

    private fun openNextExerciseOrBack() {
        nextExerciseInSuperset?.let {
            command(Command.NavigateToSelf(it.id))
        } ?: run {
            // The result is set before navigating back, so it is in place when this screen closes.
            command(Command.SetFinishCircuitResult)
            command(Command.NavigateBack)
        }
    }

    private fun autoOpenTimerIfNecessary() {
        if (!wExercise.isRoot()) return

        if (getWExerciseStateUseCase(wExercise) != WExerciseState.WEXERCISE_IN_PROCESS) return

        if (!prefProvider.getBoolean("isAutoForwardToTimer", false)) return

        val timerOpeningDelay = prefProvider.getInt("autoForwardToTimerDelay", 2)
        if (timerOpeningDelay == 0) {
            command(Command.OpenTimerActivity)
            return
        }

        pendingAutoAction = PendingAction.OPEN_TIMER
        command(
            Command.SuggestAutoActionWithCountdown(
                message = resProvider.getStr(R.string.timer_autoOpening_msg),
                delayInSec = timerOpeningDelay
            )
        )
    }

    fun onMenuDeleteClicked() {
        val descriptionList = listOf(entityResHelper.getDescription(wExercise))
        command(Command.ShowDeleteWExerciseDialog(descriptionList))
    }

    fun onDeleteWExerciseSubmitted() {
        // The job is cancelled before the delete so it cannot keep running on the exercise being
        // removed.
        wExerciseChangeJob?.cancel()
        wExerciseRepo.deleteWExercise(wExercise)
        checkActiveEntitiesIfNecessary("delete wExercise")
        command(Command.NavigateBack)
    }

    fun onMenuUnfinishClicked() {
        wExerciseRepo.setWExerciseUnfinished(wExercise)
        checkActiveEntitiesIfNecessary("unfinish wExercise")
        // The in-memory copy is cleared as well, so the menu and actions update without a reload.
        wExercise.finishDateTime = null
        updateOptionsMenuFlow()
        updateActionsSectionFlow()
    }

    fun onDeleteSetsSubmitted() {
        diffSetItems
            .filter { item -> item.selected && item.diffSet.currentSet != null }
            .forEach { item ->
                setRepo.deleteSet(item.diffSet.currentSet!!)
            }

        // Statistics are recalculated after the deletions and before the screen refreshes.
        calcAndSaveWExerciseStatisticUseCase(wExercise)
        checkActiveEntitiesIfNecessary("delete selected set")
        updateAllOnSetAction()
        clearSelectionsAndUpdateActionModeFlow()
    }

    fun onAutoActionNotCancelled() {
        // When nothing is pending, the countdown end is ignored.
        when(pendingAutoAction) {
            PendingAction.OPEN_TIMER -> command(Command.OpenTimerActivity)
            PendingAction.NEXT_EXERCISE -> openNextExerciseOrBack()
            null -> Unit
        }
    }

    fun onAlarmPermissionDialogPositiveClicked() {
        waitUserAgreeContinuation?.resume(true)
    }

    fun onAlarmPermissionDialogNegativeClicked() {
        waitUserAgreeContinuation?.resume(false)
    }

    fun onAlarmPermissionDialogCancelled() {
        // Dismissing the dialog counts as a refusal.
        waitUserAgreeContinuation?.resume(false)
    }

    /**
     * The settings screen returns no grant flag, so the permission is checked again here.
     */
    fun onRequestAlarmPermissionThroughAppSettingsResult() {
        val permissionGranted = alarmService.isExactAlarmPossible()
        waitPermissionResultContinuation?.resume(permissionGranted)
    }

}
