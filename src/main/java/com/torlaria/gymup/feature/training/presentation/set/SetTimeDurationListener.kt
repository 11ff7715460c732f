/*
 * Writes a picked duration into a WSet's timeMin, in minutes, and mirrors it as formatted text in
 * a TextView; clearing resets both.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.widget.TextView

import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.feature.training.domain.entity.WSet

internal class SetTimeDurationListener(
    private val subset: WSet,
    private val tvTime: TextView,
) : PickDurationFragment.DurationListener {

    override fun onPicked(seconds: Int) = with(subset) {
        // Float division keeps fractional minutes: 90 seconds gives 1.5, not 1.
        timeMin = seconds / 60f
        tvTime.text = seconds.toLong().toDurationAsTime2BySec()
    }

    override fun onCleared() = with(subset) {
        timeMin = null
        tvTime.text = ""
    }
}
