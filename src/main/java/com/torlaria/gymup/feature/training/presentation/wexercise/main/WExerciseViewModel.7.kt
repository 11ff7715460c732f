package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.ui.base.BaseViewModel

internal class WExerciseViewModel(
    private val wExerciseId: Long,
    private val tPatternMutInteractor: TPatternMutInteractor,
) : BaseViewModel<WExerciseState, WExerciseViewModel.Command>(
    initialState = WExerciseState(),
    logTag = "WExerciseViewModel",
) {

    /**
     * Command is the second type argument of BaseViewModel, so these requests travel apart from
     * WExerciseState.
     */
    sealed class Command {
        data class NavigateToSelf(val wExerciseId: Long) : Command()
        data object NavigateBack : Command()
        data class NavigateToResultsScreen(val thExerciseId: Long, val landmark: String?) : Command()
        data class NavigateToHistoryScreen(val thExerciseId: Long, val landmark: String?, val selectionMode: Boolean) : Command()
        data class NavigateToCommentsScreen(
            val originalComment: String?,
            val type: Int,
            val thExerciseId: Long
        ) : Command()
        data object NavigateToRecordsScreen : Command()
        data class NavigateToIntervalTimerScreen(val wExerciseId: Long) : Command()
        data class NavigateToEquipCfgScreen(val wExerciseId: Long) : Command()
        /**
         * setId, wExerciseId and patternSetId are all nullable, so a caller passes only the ids
         * that apply. The weight and distance units travel with the command.
         */
        data class NavigateToSetScreen(
            val setId: Long?,
            val wExerciseId: Long?,
            val patternSetId: Long?,
            val weightUnit: Int,
            val distanceUnit: Int,
        ) : Command()
        data class AnimateFilterParamsVisible(val visible: Boolean) : Command()
    }

    data class ActionModeData(
        val amount: Int,
        val editVisible: Boolean,
        val deleteVisible: Boolean,
        val bindVisible: Boolean,
        val unbindVisible: Boolean,
    )

    /**
     * Only showResultsButton has a default (true), so callers that omit it still get the results
     * button.
     */
    data class ActionSectionData(
        val showFinishButton: Boolean,
        val showPlanAllSetsButton: Boolean,
        val showIntervalTimerButton: Boolean,
        val showResultsButton: Boolean = true,
    )

}
