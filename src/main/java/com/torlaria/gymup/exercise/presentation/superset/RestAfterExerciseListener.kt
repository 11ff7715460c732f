/*
 * Applies a rest-after-exercise duration, picked or cleared in a duration picker, to the fragment.
 * The label shows the formatted time, the exercise stores the seconds, and fixDataEditing runs
 * after each change.
 */
package com.torlaria.gymup.exercise.presentation.superset

import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.common.presentation.PickDurationFragment.DurationListener

class RestAfterExerciseListener(
    private val fragment: SupersetInfoAeFragment
) : DurationListener {
    override fun onPicked(seconds: Int) {
        fragment.binding.incRest.tvRestAfterExercise.text = seconds.toDurationAsTime2BySec()
        fragment.baseExercise.restAfterExercise = seconds
        fragment.fixDataEditing()
    }

    override fun onCleared() {
        // Clearing stores null instead of zero, so "no rest set" stays distinct from a zero-second
        // rest.
        fragment.binding.incRest.tvRestAfterExercise.text = ""
        fragment.baseExercise.restAfterExercise = null
        fragment.fixDataEditing()
    }
}
