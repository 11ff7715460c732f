/*
 * Applies the duration dialog's result to the rest after warming, showing the formatted seconds
 * and storing them on the base exercise, or blanking the text and storing null.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.toDurationAsTime2BySec

class RestAfterWarmingListener(private val fragment: ExerciseInfoAeFragment) :
    PickDurationFragment.DurationListener {
    override fun onPicked(seconds: Int) {
        fragment.binding.incRest.tvRestAfterWarming.text = seconds.toDurationAsTime2BySec()
        fragment.baseExercise.restAfterWarming = seconds
        fragment.isRestEdited = true
    }

    override fun onCleared() {
        fragment.binding.incRest.tvRestAfterWarming.text = ""
        fragment.baseExercise.restAfterWarming = null
        // Clearing is treated as an edit as well, so the flag is raised here too.
        fragment.isRestEdited = true
    }
}
