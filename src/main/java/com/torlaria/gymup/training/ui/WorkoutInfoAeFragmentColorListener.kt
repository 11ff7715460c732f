/*
 * Writes a picked colour into the fragment's workout, or -1 when it is cleared, then refreshes the
 * fragment's visual label.
 */
package com.torlaria.gymup.training.ui

import com.torlaria.gymup.common.ui.base.PickColorFragment

class WorkoutInfoAeFragmentColorListener internal constructor(private val fragment: WorkoutInfoAeFragment) : PickColorFragment.ColorListener {

    override fun onPicked(color: Int) {
        fragment.workout.color = color
        fragment.updateVisualLabel()
    }

    override fun onCleared() {
        fragment.workout.color = -1
        fragment.updateVisualLabel()
    }
}
