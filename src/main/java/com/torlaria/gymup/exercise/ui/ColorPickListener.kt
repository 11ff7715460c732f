/*
 * Writes the picked colour into the fragment's exercise, or -1 when the colour is cleared, and
 * then redraws the visual label to match.
 */
package com.torlaria.gymup.exercise.ui

import com.torlaria.gymup.common.ui.base.PickColorFragment

class ColorPickListener(private val fragment: ExerciseInfoAeFragment) : PickColorFragment.ColorListener {
    override fun onPicked(color: Int) {
        fragment.exercise.color = color
        fragment.updateVisualLabel()
    }

    override fun onCleared() {
        fragment.exercise.color = -1
        fragment.updateVisualLabel()
    }
}
