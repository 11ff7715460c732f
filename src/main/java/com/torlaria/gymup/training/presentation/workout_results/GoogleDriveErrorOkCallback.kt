/*
 * Forwards the OK click of the Google Drive error dialog to the fragment's view model.
 */
package com.torlaria.gymup.training.presentation.workout_results

internal class GoogleDriveErrorOkCallback(
    private val fragment: WorkoutResultsFragment
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.onOkClickedInGoogleDriveErrorDialog()
    }
}
