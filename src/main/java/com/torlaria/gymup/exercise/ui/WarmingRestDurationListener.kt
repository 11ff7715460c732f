/*
 * Handles the rest-after-warm-up duration picker: it shows the formatted time, stores the seconds
 * on the fragment's exercise and flags rest as edited.
 */
package com.torlaria.gymup.exercise.ui

import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.utils.DateUtils

class WarmingRestDurationListener(private val fragment: ExerciseInfoAeFragment) : PickDurationFragment.DurationListener {
    override fun onPicked(seconds: Int) {
        fragment.binding.incRest.tvRestAfterWarming.text = DateUtils.getSmartFormattedTime(seconds)
        fragment.exercise.restAfterWarming = seconds
        fragment.isRestEdited = true
    }

    /**
     * Clearing blanks the text and stores -1, and it still counts as an edit.
     */
    override fun onCleared() {
        fragment.binding.incRest.tvRestAfterWarming.text = ""
        fragment.exercise.restAfterWarming = -1
        fragment.isRestEdited = true
    }
}
