/*
 * Takes the result of the day picker and settles which day and program the fragment has chosen.
 * When a day is found, the program follows that day's owner. Otherwise the earlier program is
 * loaded again from the repository.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import com.torlaria.gymup.program.model.Day
import timber.log.Timber

internal
class WorkoutInfoAeFragmentDayResultListener(private val fragment: WorkoutInfoAeFragment) : Function2<String, Bundle, Unit> {

    override fun invoke(requestKey: String, bundle: Bundle) {
        // handling result from day select dialog
        val chosenDayId = bundle.getLong("resultDayId")
        var resultDayId = chosenDayId
        val chosenDay = fragment.chosenDay
        // A result of -1 with a day already chosen reloads that day, so the Day picks up fresh
        // data.
        if (resultDayId == -1L && chosenDay != null) {
            resultDayId = chosenDay._id
        }
        var updatedDay: Day? = null
        if (resultDayId != -1L) {
            // If building the Day fails, the error is logged and the chosen day becomes null.
            try {
                updatedDay = Day(resultDayId)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        fragment.chosenDay = updatedDay

        // With no day, the program is fetched again by its id rather than kept as the old object.
        if (fragment.chosenDay == null) {
            val program = fragment.chosenProgram
            // reload the previously chosen program
            if (program != null) {
                fragment.chosenProgram = fragment.app.programRepo.getProgramById(program._id)
            }
        } else {
            fragment.chosenProgram = fragment.chosenDay!!.owner
        }
        fragment.updateLandmarkViews()
    }
}
