/*
 * Handles the rest-after-working duration picker by updating the matching text view and the
 * exercise's restAfterWorking field. fixDataEditing is called last in each callback, after both
 * updates.
 */
package com.torlaria.gymup.exercise.ui

import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.utils.DateUtils

/**
 * Duration listener created in SupersetInfoAeFragment.setListeners() for the rest after working.
 */
public class SupersetInfoAeFragmentSetListeners3Fragment1(fragment: SupersetInfoAeFragment) :
    PickDurationFragment.DurationListener {

    internal val fragment: SupersetInfoAeFragment

    init {
        this.fragment = fragment
    }

    override fun onPicked(seconds: Int) {
        val fragment = this.fragment

        // The formatted string is only for display; the exercise stores the picked seconds
        // unchanged.
        fragment.binding.incRest.tvRestAfterWorking.setText(DateUtils.getSmartFormattedTime(seconds))
        fragment.exercise.restAfterWorking = seconds
        fragment.fixDataEditing()
    }

    override fun onCleared() {
        val fragment = this.fragment

        fragment.binding.incRest.tvRestAfterWorking.setText("")
        // -1 is stored on clear, so a cleared value stays distinguishable from a picked 0.
        fragment.exercise.restAfterWorking = -1
        fragment.fixDataEditing()
    }
}
