/*
 * Stores the exercise id given at construction and declares the sealed Command hierarchy of screen
 * actions. Because Command is sealed, an exhaustive `when` over it fails to compile until each new
 * subtype is handled.
 */
package com.torlaria.gymup.training.presentation.wexercise

import com.torlaria.gymup.common.presentation.base.BaseViewModel

/**
 * wExerciseId is a read-only constructor value and cannot change for the lifetime of the instance.
 */
class WExerciseViewModel(
    private val wExerciseId: Long
) : BaseViewModel() {

    // One-shot actions for the screen: navigation, dialogs, tooltips and toasts.
    sealed class Command {
        data class ShowToast(val msg: String) : Command()
        data class ShowDeleteWExerciseDialog(val descriptions: List<String>) : Command()
        data class ShowDeleteSetsDialog(val descriptions: List<String>) : Command()
        /**
         * A null comment is a valid payload.
         */
        data class ShowCommentDialog(val comment: String?) : Command()
        /**
         * Data objects carry no payload, so any two references compare equal.
         */
        data object ShowFinishDialog : Command()
        data object ShowConverterTooltip : Command()
        data object ShowEditTooltip : Command()
        data object ShowThExerciseInfoTooltip : Command()
        data object ShowHintDialog : Command()
        data object SetFinishCircuitResult : Command()
        data object SetFinishWExerciseResultResult : Command()
        data object ShowExplainAlarmPermissionDialog : Command()
        data object OpenAlarmPermissionScreen : Command()
        data object OpenTimerActivity : Command()
        /**
         * Carries its own id, independent of the constructor's wExerciseId.
         */
        data class NavigateToSelf(val wExerciseId: Long) : Command()
        data class NavigateToThExerciseScreen(val thExerciseId: Long, val selectionMode: Boolean, val fromQuickView: Boolean) : Command()
        /**
         * All three ids may be null, and no range is checked on the integer units.
         */
        data class NavigateToSetScreen(val setId: Long?, val wExerciseId: Long?, val patternSetId: Long?, val weightUnit: Int, val distanceUnit: Int) : Command()
        data class NavigateToWorkoutScreen(val workoutId: Long, val actionOnStart: Int) : Command()
        data class NavigateToWExerciseEditScreen(val entityType: Int, val entityId: Long) : Command()
    }
}
