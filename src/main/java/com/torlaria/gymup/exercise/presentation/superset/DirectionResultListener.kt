/*
 * Reacts to a fragment result by showing the loop-finished hint and then letting the fragment open
 * its timer if needed. The request key and bundle are ignored.
 */
package com.torlaria.gymup.exercise.presentation.superset

import android.os.Bundle
import android.view.View

class DirectionResultListener(
    private val fragment: SupersetInfoAeFragment,
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, result: Bundle) {
        with(fragment) {
            binding.tvLoopFinishedHint.visibility = View.VISIBLE
            autoOpenTimerIfNecessary()
        }
    }
}
