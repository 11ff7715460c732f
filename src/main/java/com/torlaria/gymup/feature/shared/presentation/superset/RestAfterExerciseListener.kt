/*
 * Takes the result of a duration picker and applies it to the fragment's rest-after-exercise
 * setting, updating both the displayed text and the value stored on the exercise.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.toDurationAsTime2BySec

class RestAfterExerciseListener(private val fragment: SupersetInfoAeFragment) : PickDurationFragment.DurationListener {

    override fun onPicked(durationBySec: Int) {
        fragment.binding.incRest.tvRestAfterExercise.text = durationBySec.toDurationAsTime2BySec()
        // Stored in seconds, while the view shows the same value formatted as a time.
        fragment.baseExercise.restAfterExercise = durationBySec
        // Runs after the model is updated, so it sees the new value.
        fragment.fixDataEditing()
    }
    override fun onCleared() {
        fragment.binding.incRest.tvRestAfterExercise.text = ""
        // Clearing stores null rather than zero, which keeps an unset rest distinct from a
        // zero-second rest.
        fragment.baseExercise.restAfterExercise = null
        fragment.fixDataEditing()
    }
}
