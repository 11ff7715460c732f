/*
 * Handles the confirm click of the shift dialog: reads a day offset, shifts planned workouts in
 * the calendar, reports how many moved and closes the dialog.
 */
package com.torlaria.gymup.training.presentation.workout

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.intOrNull
import com.torlaria.gymup.databinding.DialogShiftWorkoutBinding

internal class ShiftInCalendarClickListener(
    private val bindingShift: DialogShiftWorkoutBinding,
    private val fragment: WorkoutFragment,
    private val alertDialog: AlertDialog,
): (View) -> Unit {
    override fun invoke(view: View) = with(bindingShift) {
        val days: Int? = etDaysOffset.intOrNull()
        // When no whole number can be read, an error shows on the field and the handler returns
        // early, so the dialog stays open for correction.
        if (days == null) {
            tilDaysOffset.error = fragment.getString(R.string.error_noValueInput)
            return@with
        }

        val shifted = with(fragment) {
            // The checkbox decides whether later planned workouts move too.
            workoutRepo.shiftPlannedWorkoutsInCalendar(workout, days, cbAlsoNext.isChecked)
        }

        fragment.toast(fragment.getString(R.string.workout_shiftInCalendar_msg, shifted))
        fragment.fullUpdateOnWorkoutChanged()
        alertDialog.dismiss()
    }
}
