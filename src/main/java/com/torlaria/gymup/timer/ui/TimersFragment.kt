/*
 * Shows a two-row list of timer kinds and opens the chosen one: row 0 starts the stopwatch
 * activity, and row 1 navigates to the interval timer settings screen with no exercise attached.
 */
package com.torlaria.gymup.timer.ui

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.fragment.MyListFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.timer.ui.stopwatch.StopwatchTimerActivity

/**
 * List of timers: stopwatch with timer, interval timer
 */
class TimersFragment : MyListFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The order of these strings sets the list positions, so it must match the position cases
        // in onListItemClick.
        val ss = arrayOf(
            getString(R.string.timers_stopwatchWithTimer_msg),
            getString(R.string.timers_intervalTimer_msg)
        )
        listAdapter =
            ArrayAdapter(act, R.layout.item_calc, R.id.tv_name, ss)
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        super.onListItemClick(l, v, position, id)
        when (position) {
            0 -> startActivity(StopwatchTimerActivity.getIntent(act))
            // -1L stands for no exercise; the settings screen checks this value to decide whether
            // to pop itself after starting.
            1 -> findNavController().navigateSafe(
                TimersFragmentDirections.actionTimersFragmentToIntervalTimerSettingsFragment(-1L)
            )
        }
    }

}
