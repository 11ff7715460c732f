/*
 * Passes the program id from a program selection result bundle to the view model.
 */
package com.torlaria.gymup.training.presentation.workout_info

import android.os.Bundle
import com.torlaria.gymup.feature.training.presentation.workout.addedit.WorkoutInfoAeFragment

/**
 * Результат выбора программы.
 */
internal class ProgramSelectionResultListener(private val fragment: WorkoutInfoAeFragment)
    : (String, Bundle) -> Unit {

    override fun invoke(requestKey: String, bundle: Bundle) {
        // A result without the key reads as 0, which is still passed on.
        val programId = bundle.getLong("resultProgramId")
        fragment.viewModel.onProgramSelected(programId)
    }
}
