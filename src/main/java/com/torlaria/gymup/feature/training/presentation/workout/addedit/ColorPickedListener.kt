/*
 * Forwards color-picker results to the workout form's view model: a picked color becomes the
 * visual label, and clearing sets it to null.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment

class ColorPickedListener internal constructor(private val fragment: WorkoutInfoAeFragment) : PickColorFragment.ColorListener {
    override fun onPicked(color: Int) {
        fragment.viewModel.onVisualLabelSelected(color)
    }

    override fun onCleared() {
        fragment.viewModel.onVisualLabelSelected(null)
    }
}
