/*
 * Applies a picked duration to a set and its label. A pick stores the value in minutes (90 seconds
 * becomes 1.5) and shows the seconds formatted, while clearing resets the set's time and empties
 * the text.
 */
package com.torlaria.gymup.training.ui

import android.widget.TextView
import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.training.model.Set

class SetTimePickListener(
    private val subset: Set,
    private val tvTime: TextView
) : PickDurationFragment.DurationListener {

    override fun onCleared() {
        subset.resetTime()
        tvTime.text = ""
    }

    override fun onPicked(seconds: Int) {
        subset.setTime(seconds / 60f)
        tvTime.text = DateUtils.getSmartFormattedTime(seconds.toLong())
    }
}
