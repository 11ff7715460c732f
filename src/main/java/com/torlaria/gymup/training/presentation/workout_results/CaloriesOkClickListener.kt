/*
 * Handles the OK button of the calories dialog by passing the entered calories and the
 * average-pulse checkbox state to the fragment's view model, then closing the dialog.
 */
package com.torlaria.gymup.training.presentation.workout_results

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.common.utils.floatOrNull
import com.torlaria.gymup.databinding.DialogCaloriesBinding

internal class CaloriesOkClickListener(
    private val fragment: WorkoutResultsFragment,
    private val bindingCalories: DialogCaloriesBinding,
    private val alertDialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.viewModel.onCaloriesEntered(
            calories = bindingCalories.etCalories.floatOrNull(),
            calculateAvgPulse = bindingCalories.cbCalcAvgPulse.isChecked
        )
        // The dialog closes only after the view model has received both values.
        alertDialog.dismiss()
    }
}
