/*
 * Handles the rest-after-warming duration picker: a pick writes the formatted time to the rest
 * text view and stores the seconds on the fragment's exercise, while a clear empties the view and
 * stores -1. Both callbacks then call fixDataEditing.
 */
package com.torlaria.gymup.exercise.ui

import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.utils.DateUtils

/**
 * Duration listener created in SupersetInfoAeFragment.setListeners() for the rest after warming.
 */
public class SupersetInfoAeFragmentSetListeners2Fragment1(fragment: SupersetInfoAeFragment) :
    PickDurationFragment.DurationListener {

    internal val fragment: SupersetInfoAeFragment

    init {
        this.fragment = fragment
    }

    override fun onPicked(seconds: Int) {
        val fragment = this.fragment

        // The view shows formatted text, while the exercise keeps the raw seconds.
        fragment.binding.incRest.tvRestAfterWarming.setText(DateUtils.getSmartFormattedTime(seconds))
        fragment.exercise.restAfterWarming = seconds
        fragment.fixDataEditing()
    }

    override fun onCleared() {
        val fragment = this.fragment

        fragment.binding.incRest.tvRestAfterWarming.setText("")
        // -1 keeps a cleared value distinct from a picked zero-second rest.
        fragment.exercise.restAfterWarming = -1
        fragment.fixDataEditing()
    }
}
