/*
 * Applies a color picked or cleared in the color picker to the fragment's base exercise, then
 * refreshes its visual label so the new color shows.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import com.torlaria.gymup.common.presentation.PickColorFragment

class ExerciseColorListener(
    private val fragment: ExerciseInfoAeFragment
) : PickColorFragment.ColorListener {
    override fun onPicked(color: Int) {
        fragment.baseExercise.color = color
        fragment.updateVisualLabel()
    }

    override fun onCleared() {
        fragment.baseExercise.color = null
        fragment.updateVisualLabel()
    }
}
