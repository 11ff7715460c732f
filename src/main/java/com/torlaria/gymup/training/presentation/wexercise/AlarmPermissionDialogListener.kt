/*
 * Forwards each of the three suggestion-dialog outcomes (positive, negative, cancelled) to the
 * matching alarm-permission handler on the fragment's view model, with one call per outcome.
 */
package com.torlaria.gymup.training.presentation.wexercise

import com.torlaria.gymup.common.presentation.CommonSuggestionDialog

class AlarmPermissionDialogListener(
    private val fragment: WExerciseFragment
) : CommonSuggestionDialog.Listener {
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
