/*
 * Closed set of actions for the workout results screen; a when over the subtypes can be
 * exhaustive, and the dialog, message and share actions carry the value to show.
 */
package com.torlaria.gymup.training.presentation.workout_results

/**
 * Одноразовые действия/события
 */
sealed class Action {
    data object ShowGoogleDriveError : Action()
    class ShareUrl(val url: String) : Action()
    class ShowCaloriesDialog(val calories: Float) : Action()
    class ShowPulseDialog(val pulse: Float) : Action()
    class ShowDurationDialog(val duration: Long) : Action()
    class ShowMessage(val msg: String) : Action()
    data object NavigateToProfileScreen : Action()
    data object RequestRating : Action()
}
