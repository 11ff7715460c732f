/*
 * Writes a picked duration into a WSet and its TextView: seconds become minutes in timeMin, so 90
 * becomes 1.5, and clearing sets null and empties the text.
 */
package com.torlaria.gymup.training.presentation.set

import android.widget.TextView

import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.feature.training.domain.entity.WSet

class TimeDurationListener(
    private val subset: WSet,
    private val tvTime: TextView
) : PickDurationFragment.DurationListener {

    override fun onPicked(seconds: Int) {
        subset.timeMin = seconds / 60f
        tvTime.text = seconds.toDurationAsTime2BySec()
    }

    override fun onCleared() {
        subset.timeMin = null
        tvTime.text = ""
    }
}
