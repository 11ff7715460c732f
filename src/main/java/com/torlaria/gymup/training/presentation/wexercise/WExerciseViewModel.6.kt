/*
 * Holds the state and actions of one workout exercise screen, identified by wExerciseId. Selected
 * set rows can be bound to the current time or unbound, with each changed set saved through
 * workoutRepo before the table is rebuilt. Sealed Command values carry one-shot navigation and
 * animation events to the screen. Dialog and app-settings callbacks resume stored continuations so
 * a suspended coroutine can wait for the user's alarm-permission answer.
 */
package com.torlaria.gymup.training.presentation.wexercise

import com.torlaria.gymup.common.presentation.base.BaseViewModel
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class WExerciseViewModel(
    private val wExerciseId: Long,
    private val workoutRepo: WorkoutRepo,
    private val alarmRepo: AlarmRepo,
) : BaseViewModel() {

    // SET ACTION MODE
    private lateinit var diffSetItems: List<DiffSetItem>

    /**
     * Requires diffSetItems to be assigned first, or the lateinit read throws. One timestamp is
     * taken before the loop, so every set bound by one click gets the same bindTime. Selected rows
     * without a current set are skipped.
     */
    fun onActionModeBindClicked() {
        val now = System.currentTimeMillis()
        diffSetItems.filter { it.selected && it.diffSet.currentSet != null }
            .forEach { item ->
                item.diffSet.currentSet!!.bindTime = now
                workoutRepo.saveSet(item.diffSet.currentSet!!)
            }
        // Selections are cleared and the table is rebuilt only after all saves, so the rows show
        // the new bind state.
        clearSelectionsAndUpdateActionModeFlow()
        updateTableBodySectionFlow()
    }

    /**
     * Uses the same selection filter as binding but writes null, so a set that was never bound is
     * still saved unchanged.
     */
    fun onActionModeUnbindClicked() {
        diffSetItems.filter { it.selected && it.diffSet.currentSet != null }
            .forEach { item ->
                item.diffSet.currentSet!!.bindTime = null
                workoutRepo.saveSet(item.diffSet.currentSet!!)
            }
        clearSelectionsAndUpdateActionModeFlow()
        updateTableBodySectionFlow()
    }

    data class ActionModeData(
        val amount: Int,
        val editVisible: Boolean,
        val deleteVisible: Boolean,
        val bindVisible: Boolean,
        val unbindVisible: Boolean,
    )

    /**
     * Navigation targets carry only ids and small values; the screen resolves everything else.
     */
    sealed class Command {
        data class NavigateToHistoryScreen(
            val thExerciseId: Long,
            val landmark: String?,
            val selectionMode: Boolean
        ) : Command()

        data class NavigateToResultsScreen(val thExerciseId: Long, val landmark: String?) :
            Command()

        data class NavigateToEquipCfgScreen(val wExerciseId: Long) : Command()
        data object NavigateToRecordsScreen : Command()
        data class NavigateToIntervalTimerScreen(val wExerciseId: Long) : Command()
        data class NavigateToCommentsScreen(
            val originalComment: String?,
            val type: Int,
            val thExerciseId: Long
        ) : Command()

        data class AnimateFilterParamsVisible(val visible: Boolean) : Command()
        data object NavigateBack : Command()
    }

    /**
     * showResultsButton defaults to true, so callers only pass it to hide the button.
     */
    data class ActionSectionData(
        val showFinishButton: Boolean,
        val showPlanAllSetsButton: Boolean,
        val showIntervalTimerButton: Boolean,
        val showResultsButton: Boolean = true,
    )

    // ALARM PERMISSION
    /**
     * Waits for the result of requesting the exact alarm permission through the app settings.
     * Resumed with true if exact alarms are possible afterwards, false otherwise.
     * */
    private var waitPermissionResultContinuation: Continuation<Boolean>? = null

    /**
     * Waits for the user's answer in the dialog explaining the need for the exact alarm
     * permission. Resumed with false when the dialog is declined or cancelled.
     * */
    private var waitUserAgreeContinuation: Continuation<Boolean>? = null

    /**
     * Declining resumes the waiting coroutine with false, the same result as cancelling the
     * dialog.
     */
    fun onAlarmPermissionDialogNegativeClicked() {
        waitUserAgreeContinuation?.resume(false)
    }

    fun onAlarmPermissionDialogCancelled() {
        waitUserAgreeContinuation?.resume(false)
    }

    fun onRequestAlarmPermissionThroughAppSettingsResult() {
        // Permission is checked again through alarmRepo on return, since the settings screen
        // reports no result itself.
        val alarmPermissionGranted = alarmRepo.isExactAlarmPossible()
        waitPermissionResultContinuation?.resume(alarmPermissionGranted)
    }

}
