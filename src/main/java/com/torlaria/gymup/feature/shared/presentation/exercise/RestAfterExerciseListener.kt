/*
 * Applies the duration dialog's result to the rest after the exercise, showing the formatted
 * seconds and storing them on the base exercise, or blanking the text and storing null.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.toDurationAsTime2BySec

class RestAfterExerciseListener(private val fragment: ExerciseInfoAeFragment) :
    PickDurationFragment.DurationListener {
    override fun onPicked(seconds: Int) {
        fragment.binding.incRest.tvRestAfterExercise.text = seconds.toDurationAsTime2BySec()
        fragment.baseExercise.restAfterExercise = seconds
        fragment.isRestEdited = true
    }

    override fun onCleared() {
        fragment.binding.incRest.tvRestAfterExercise.text = ""
        fragment.baseExercise.restAfterExercise = null
        // Clearing also counts as an edit, so the flag is set on this path too.
        fragment.isRestEdited = true
    }
}
