/*
 * Writes colour picker results into the fragment's base exercise, storing null when cleared, then
 * refreshes the visual label so it shows the new value.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment

class ColorPickListener(private val fragment: ExerciseInfoAeFragment) :
    PickColorFragment.ColorListener {
    override fun onPicked(color: Int) {
        fragment.baseExercise.color = color
        fragment.updateVisualLabel()
    }

    override fun onCleared() {
        fragment.baseExercise.color = null
        fragment.updateVisualLabel()
    }
}
