/*
 * A closed set of one-shot commands that a screen can receive, covering messages, dialogs,
 * sharing, navigation, rating and purchase. Because the class is sealed, a `when` over Command can
 * be exhaustive, so adding a subclass forces every such `when` to handle it.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

sealed class Command {
    class ShowMessage(val msg: String) : Command()
    class ShowErrorInDialog(val msg: String) : Command()
    data object ShowGoogleDriveError : Command()
    class ShareUrl(val url: String) : Command()
    data object RequestRating : Command()
    data object NavigateToProfileScreen : Command()

    /**
     * @param from origin that triggered the action
     */
    data class OpenPurchaseScreen(val from: String) : Command()
    class ShowDurationDialog(val duration: Long) : Command()
    class ShowPulseDialog(val pulse: Float?, val calcCaloriesChecked: Boolean) : Command()
    class ShowCaloriesDialog(val calories: Float?, val calcAvgPulseChecked: Boolean) : Command()
}
