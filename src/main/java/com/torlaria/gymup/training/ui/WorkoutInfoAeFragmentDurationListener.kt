/*
 * Stores a picked duration on the fragment in milliseconds (90 s gives 90000), then redraws the
 * duration section. Clearing does nothing.
 */
package com.torlaria.gymup.training.ui

import com.torlaria.gymup.common.ui.base.PickDurationFragment

class WorkoutInfoAeFragmentDurationListener internal constructor(private val fragment: WorkoutInfoAeFragment) : PickDurationFragment.DurationListener {

    override fun onPicked(seconds: Int) {
        fragment.duration = seconds * 1000L
        fragment.updateDurationSection(false)
    }

    override fun onCleared() {}
}
