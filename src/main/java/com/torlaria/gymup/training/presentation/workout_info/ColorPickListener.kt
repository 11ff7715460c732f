/*
 * Bridges the color picker dialog to the add/edit workout view model: a picked color becomes the
 * visual label, and clearing passes null.
 */
package com.torlaria.gymup.training.presentation.workout_info

import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.feature.training.presentation.workout.addedit.WorkoutInfoAeFragment

class ColorPickListener(private val fragment: WorkoutInfoAeFragment)
    : PickColorFragment.ColorListener {

    override fun onPicked(color: Int) {
        fragment.viewModel.onVisualLabelSelected(color)
    }

    override fun onCleared() {
        fragment.viewModel.onVisualLabelSelected(null)
    }
}
