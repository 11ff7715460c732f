/*
 * Takes the result of the program picker and reloads the chosen program, then keeps the chosen day
 * only if it belongs to that program.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import com.torlaria.gymup.program.model.Day
import timber.log.Timber

internal
class WorkoutInfoAeFragmentProgramResultListener(private val fragment: WorkoutInfoAeFragment) : Function2<String, Bundle, Unit> {

    override fun invoke(requestKey: String, bundle: Bundle) {
        // handling result from program select dialog
        var resultProgramId = bundle.getLong("resultProgramId")
        val chosenProgram = fragment.chosenProgram
        if (resultProgramId == -1L && chosenProgram != null) {
            resultProgramId = chosenProgram._id
        }
        // If the result is -1 and no program was chosen before, the program becomes null.
        fragment.chosenProgram = if (resultProgramId != -1L) {
            fragment.app.programRepo.getProgramById(resultProgramId)
        } else null

        var updatedChosenDay: Day? = null
        val program = fragment.chosenProgram
        val chosenDay = fragment.chosenDay
        // The day is dropped when the program changed, when there is no program, or when reloading
        // the day fails.
        if (program != null && chosenDay != null && program._id == chosenDay.program_id) {
            try {
                updatedChosenDay = Day(chosenDay._id)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        fragment.chosenDay = updatedChosenDay
        // Runs after both fields are set, so the landmark search and the redraw see the new
        // program and day.
        fragment.searchLandmark()
        fragment.updateLandmarkViews()
    }
}
