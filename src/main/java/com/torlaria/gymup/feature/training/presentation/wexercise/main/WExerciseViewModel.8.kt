package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.ui.base.BaseViewModel

class WExerciseViewModel : BaseViewModel() {

    /**
     * Sealed, so a when expression over Command must handle every subclass, and adding a case
     * breaks such call sites until they cover it.
     */
    sealed class Command {
        /**
         * Payload-free commands are data objects, so each has a single instance and its toString
         * prints the plain object name.
         */
        data object ShowEditTooltip : Command()
        data object ShowThExerciseInfoTooltip : Command()
        data object ShowConverterTooltip : Command()
        data object ShowFinishDialog : Command()
        data object ShowExplainAlarmPermissionDialog : Command()
        data class ShowToast(val msg: String) : Command()
        data class ShowCommentDialog(val comment: String?) : Command()
        data object ShowHintDialog : Command()
        data class ShowDeleteWExerciseDialog(val descriptions: List<String>) : Command()
        data class ShowDeleteSetsDialog(val descriptions: List<String>) : Command()
        data object OpenTimerActivity : Command()
        data object OpenAlarmPermissionScreen : Command()

        data class SuggestAutoActionWithCountdown(
            val msg: String,
            val delayInSec: Int
        ) : Command()

        data object SetFinishWExerciseResultResult : Command()
        data object SetFinishCircuitResult : Command()

        // navigation
        data class NavigateToWorkoutScreen(val workoutId: Long, val actionOnStart: Int) : Command()
        data class NavigateToThExerciseScreen(
            val thExerciseId: Long,
            val selectionMode: Boolean,
            val fromQuickView: Boolean
        ) : Command()

        data class NavigateToWExerciseEditScreen(val entityType: Int, val entityId: Long) : Command()
    }

    /**
     * Both comments are nullable, so either can be absent independently of the other.
     */
    data class CommentSectionData(
        val currentComment: String?,
        val previousComment: String?
    )
}
