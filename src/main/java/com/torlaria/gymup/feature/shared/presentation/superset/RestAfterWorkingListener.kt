/*
 * Connects the duration picker to the rest after working sets: a pick shows the formatted time and
 * stores the seconds, and a clear blanks the label and nulls the field.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.toDurationAsTime2BySec

class RestAfterWorkingListener(private val fragment: SupersetInfoAeFragment) : PickDurationFragment.DurationListener {

    override fun onPicked(durationBySec: Int) {
        fragment.binding.incRest.tvRestAfterWorking.text = durationBySec.toDurationAsTime2BySec()
        // Kept in seconds, the same unit the picker reports.
        fragment.baseExercise.restAfterWorking = durationBySec
        // Called after both the label and the model are updated.
        fragment.fixDataEditing()
    }

    override fun onCleared() {
        fragment.binding.incRest.tvRestAfterWorking.text = ""
        // Uses null, not zero, so "no rest set" stays distinct from an explicit zero-second rest.
        fragment.baseExercise.restAfterWorking = null
        fragment.fixDataEditing()
    }
}
