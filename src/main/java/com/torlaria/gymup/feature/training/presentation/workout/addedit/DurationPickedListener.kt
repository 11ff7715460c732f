/*
 * Passes a picked duration to the form's view model multiplied by 1000 as a Long, so 45 becomes
 * 45000; clearing does nothing.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment

class DurationPickedListener internal constructor(private val fragment: WorkoutInfoAeFragment) : PickDurationFragment.DurationListener {
    override fun onPicked(duration: Int) {
        fragment.viewModel.onDurationSelected(duration * 1000L)
    }

    override fun onCleared() {}
}
