package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.ui.dialog.CommonSuggestionDialog

/**
 * Forwards the alarm permission [CommonSuggestionDialog] events to the view model.
 */
class AlarmPermissionDialogListener(val fragment: WExerciseFragment) :
    CommonSuggestionDialog.Listener {

    /**
     * Each callback reads fragment.viewModel when the event fires rather than holding the view
     * model.
     */
    override fun onPositiveClicked() {
        fragment.viewModel.onAlarmPermissionDialogPositiveClicked()
    }

    override fun onNegativeClicked() {
        fragment.viewModel.onAlarmPermissionDialogNegativeClicked()
    }

    override fun onCancelled() {
        fragment.viewModel.onAlarmPermissionDialogCancelled()
    }
}
