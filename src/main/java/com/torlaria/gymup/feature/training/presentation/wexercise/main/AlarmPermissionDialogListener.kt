/*
 * Each of the three dialog callbacks maps one-to-one onto a matching handler of the fragment's
 * vModel. The property is read on every callback, not held from construction.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.ui.dialog.CommonSuggestionDialog

/**
 * Forwards the alarm permission [CommonSuggestionDialog] events to the view model.
 */
class AlarmPermissionDialogListener(val fragment: WExerciseFragment) :
    CommonSuggestionDialog.Listener {

    override fun onPositiveClicked() {
        fragment.vModel.onAlarmPermissionDialogPositiveClicked()
    }

    override fun onNegativeClicked() {
        fragment.vModel.onAlarmPermissionDialogNegativeClicked()
    }

    /**
     * Cancel is reported separately from the negative button, so the view model can tell the two
     * outcomes apart.
     */
    override fun onCancelled() {
        fragment.vModel.onAlarmPermissionDialogCancelled()
    }
}
