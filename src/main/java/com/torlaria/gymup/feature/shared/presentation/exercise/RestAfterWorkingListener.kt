/*
 * Applies the duration dialog's result to the rest after working, showing the formatted seconds
 * and storing them on the base exercise, or blanking the text and storing null.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.toDurationAsTime2BySec

class RestAfterWorkingListener(private val fragment: ExerciseInfoAeFragment) :
    PickDurationFragment.DurationListener {
    override fun onPicked(seconds: Int) {
        fragment.binding.incRest.tvRestAfterWorking.text = seconds.toDurationAsTime2BySec()
        fragment.baseExercise.restAfterWorking = seconds
        fragment.isRestEdited = true
    }

    override fun onCleared() {
        fragment.binding.incRest.tvRestAfterWorking.text = ""
        fragment.baseExercise.restAfterWorking = null
        // A cleared value still marks the rest as edited, the same as a picked one.
        fragment.isRestEdited = true
    }
}
