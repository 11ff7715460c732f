/*
 * Handles the duration picker for the rest after warm-up sets, mirroring the choice or its removal
 * into the fragment's text view and into baseExercise.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.toDurationAsTime2BySec

class RestAfterWarmingListener(private val fragment: SupersetInfoAeFragment) : PickDurationFragment.DurationListener {

    override fun onPicked(durationBySec: Int) {
        fragment.binding.incRest.tvRestAfterWarming.text = durationBySec.toDurationAsTime2BySec()
        // The raw seconds go to the model, and only the label uses the formatted time.
        fragment.baseExercise.restAfterWarming = durationBySec
        // Comes last so the fragment acts on the value just stored.
        fragment.fixDataEditing()
    }
    
    override fun onCleared() {
        fragment.binding.incRest.tvRestAfterWarming.text = ""
        // Null marks the rest as not set, unlike an explicit pick of zero seconds.
        fragment.baseExercise.restAfterWarming = null
        fragment.fixDataEditing()
    }
}
