/*
 * Forwards color picker results to the fragment's view model: a picked color sets the visual
 * label, and clearing passes null.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment

class ThExerciseVisualLabelColorListener(private val fragment: ThExerciseFragment) :
    PickColorFragment.ColorListener {

    override fun onPicked(color: Int) {
        fragment.viewModel.onVisualLabelSelected(color)
    }

    override fun onCleared() {
        fragment.viewModel.onVisualLabelSelected(null)
    }
}
