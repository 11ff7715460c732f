/*
 * Receives the rest-after-exercise duration from the duration picker, shows it formatted in the
 * rest text view, stores it on the base exercise and marks the rest values as edited.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.common.presentation.PickDurationFragment

class RestAfterExerciseListener(
    private val fragment: ExerciseInfoAeFragment
) : PickDurationFragment.DurationListener {
    override fun onPicked(sec: Int) {
        fragment.binding.incRest.tvRestAfterExercise.text = sec.toDurationAsTime2BySec()
        fragment.baseExercise.setRestAfterExercise(sec)
        fragment.isRestEdited = true
    }

    override fun onCleared() {
        // Clearing stores null rather than zero and still sets the edited flag.
        fragment.binding.incRest.tvRestAfterExercise.text = ""
        fragment.baseExercise.setRestAfterExercise(null)
        fragment.isRestEdited = true
    }
}
