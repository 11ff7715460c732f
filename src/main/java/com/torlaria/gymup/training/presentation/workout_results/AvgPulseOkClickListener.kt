/*
 * Handles the OK button of the average-pulse dialog by passing the entered pulse and the
 * calorie-checkbox state to the fragment's view model, then closing the dialog.
 */
package com.torlaria.gymup.training.presentation.workout_results

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.common.utils.floatOrNull
import com.torlaria.gymup.databinding.DialogPulseBinding

internal class AvgPulseOkClickListener(
    private val fragment: WorkoutResultsFragment,
    private val bindingPulse: DialogPulseBinding,
    private val alertDialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.viewModel.onPulseEntered(
            avgPulse = bindingPulse.etAvgPulse.floatOrNull(),
            calculateCalories = bindingPulse.cbCalcCalories.isChecked
        )
        // The dialog closes only after the view model has received both values.
        alertDialog.dismiss()
    }
}
