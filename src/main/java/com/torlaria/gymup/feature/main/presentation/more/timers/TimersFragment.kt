/*
 * Shows a two-row list of timer choices and sends a tap either to the stopwatch activity or,
 * through the navigation graph, to the interval timer settings screen. The binding is created in
 * onCreateView, and then initList fills the list and wires the click handler, so the list is
 * rebuilt each time the view is created.
 */
package com.torlaria.gymup.feature.main.presentation.more.timers

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.feature.timer.stopwatch.presentation.StopwatchTimerActivity

class TimersFragment : MyFragment() {

    private lateinit var binding: FragmentCommonListviewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)

        // Must run after binding is assigned, because initList reads binding.lvItems.
        initList()

        return binding.root
    }

    private fun initList() {
        // The order of this array fixes the click positions: index 0 is the stopwatch entry and
        // index 1 is the interval timer entry, so reordering it means reordering the branches
        // below.
        val names: Array<String> = arrayOf(
            getString(R.string.timers_stopwatchWithTimer_msg),
            getString(R.string.timers_intervalTimer_msg)
        )
        binding.lvItems.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions other than 0 and 1 fall through and do nothing.
                when (position) {
                    0 -> {
                        val i: Intent = StopwatchTimerActivity.getIntent(requireContext())
                        startActivity(i)
                    }
                    1 -> {
                        findNavController().navigateSafe(
                            TimersFragmentDirections.actionTimersFragmentToIntervalTimerSettingsFragment(
                                Long.MIN_VALUE
                            )
                        )
                    }
                }
            }
        }
        // Each string is placed into the tv_name view of an item_calc row.
        binding.lvItems.adapter = ArrayAdapter(requireContext(), R.layout.item_calc, R.id.tv_name, names)
    }

}
