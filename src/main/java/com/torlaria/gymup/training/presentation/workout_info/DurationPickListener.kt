/*
 * Forwards a duration picked in seconds to the view model in milliseconds; clearing the picker
 * changes nothing.
 */
package com.torlaria.gymup.training.presentation.workout_info

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.feature.training.presentation.workout.addedit.WorkoutInfoAeFragment

class DurationPickListener(private val fragment: WorkoutInfoAeFragment)
    : PickDurationFragment.DurationListener {

    override fun onPicked(seconds: Int) {
        // Multiplying by a Long keeps the product from overflowing Int; 90 seconds becomes 90000.
        fragment.viewModel.onDurationSelected(seconds * 1_000L)
    }

    override fun onCleared() {}
}
