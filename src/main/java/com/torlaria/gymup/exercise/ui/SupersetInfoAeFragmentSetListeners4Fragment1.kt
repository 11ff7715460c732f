/*
 * Handles the rest-after-exercise duration picker: each pick or clear sets the tvRestAfterExercise
 * text and the exercise's restAfterExercise field together, then calls fixDataEditing.
 */
package com.torlaria.gymup.exercise.ui

import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.utils.DateUtils

/**
 * Duration listener created in SupersetInfoAeFragment.setListeners() for the rest after exercise.
 */
public class SupersetInfoAeFragmentSetListeners4Fragment1(fragment: SupersetInfoAeFragment) :
    PickDurationFragment.DurationListener {

    internal val fragment: SupersetInfoAeFragment

    init {
        this.fragment = fragment
    }

    override fun onPicked(seconds: Int) {
        val fragment = this.fragment

        // Display text comes from DateUtils.getSmartFormattedTime, while the raw seconds go to the
        // exercise.
        fragment.binding.incRest.tvRestAfterExercise.setText(DateUtils.getSmartFormattedTime(seconds))
        fragment.exercise.restAfterExercise = seconds
        fragment.fixDataEditing()
    }

    override fun onCleared() {
        val fragment = this.fragment

        fragment.binding.incRest.tvRestAfterExercise.setText("")
        // Clearing uses -1 rather than 0, keeping "unset" apart from a zero-second rest.
        fragment.exercise.restAfterExercise = -1
        fragment.fixDataEditing()
    }
}
