/*
 * Shows a two-row list of timer kinds and sends a tap either to the stopwatch/timer activity or,
 * through the navigation graph, to the interval timer settings screen. The rows come from two
 * string resources, and the click handler maps them by list position. Building the list happens
 * once, when the view is created.
 */
package com.torlaria.gymup.main.presentation.more.timers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.timer_stopwatch.presentation.StopwatchTimerActivity

/**
 * Shows user list with timers types.
 *
 */
class TimersFragment : MyFragment() {
    private lateinit var binding: FragmentCommonListviewBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fragment's own layoutInflater is used instead of the passed inflater, and no
        // container is given, so the root is returned unattached for the framework to add.
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)

        initList()
        return binding.root
    }

    /**
     * Заполняем явно список
     */
    private fun initList() {
        // The array order is a contract with the click handler below: index 0 opens the stopwatch
        // and index 1 opens interval settings. Reordering these strings means reordering the when
        // branches too.
        val ss: Array<String> = arrayOf(
            getString(R.string.timers_stopwatchWithTimer_msg),
            getString(R.string.timers_intervalTimer_msg)
        )

        binding.lvItems.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position){
                0 -> {
                    startActivity(StopwatchTimerActivity.getIntent(requireContext()))
                }
                1 -> {
                    // Long.MIN_VALUE is sent as wExerciseId, and TimersFragmentDirections puts it
                    // into the arguments bundle under that key.
                    val action = TimersFragmentDirections.actionTimersFragmentToIntervalTimerSettingsFragment(Long.MIN_VALUE)
                    findNavController().navigateSafe(action)
                }
            }
        }
        // Each row uses the item_calc layout, with the string written into its tv_name view.
        binding.lvItems.adapter = ArrayAdapter(requireContext(), R.layout.item_calc, R.id.tv_name, ss)
    }
}
