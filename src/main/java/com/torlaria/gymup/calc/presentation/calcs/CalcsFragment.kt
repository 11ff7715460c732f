/*
 * Shows a list of calculator names and opens the chosen calculator by navigating with its Calcs
 * value as the argument. onCreateView inflates the binding and fills the list before it returns
 * the root view. A click maps the row position to a Calcs constant, so the order of the position
 * mapping must match the order of the names array.
 */
package com.torlaria.gymup.calc.presentation.calcs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.calc.domain.Calcs
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding

class CalcsFragment : MyFragment() {

    private lateinit var binding: FragmentCommonListviewBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated from the fragment's own layoutInflater with no parent, so the container passed
        // in is not used.
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)
        // initList reads binding.lvItems, so the binding must be assigned before this call.
        initList()
        return binding.root
    }

    private fun initList() {
        // готовим список вариантов
        val calcNames = arrayOf(
            getString(R.string.calc_1rm_action),
            getString(R.string.calc_bodyType_action),
            getString(R.string.calc_idealProportions_title),
            getString(R.string.calc_fat_action),
            getString(R.string.calc_step_title),
            getString(R.string.calc_pulse_action),
            getString(R.string.calc_metabolism_title),
            getString(R.string.calc_burnedCalories_title)
        )
        binding.lvItems.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the order of calcNames, so position 3, the fat row, gives
                // CALC_FAT_PERCENT. Any position outside 0..7 falls back to CALC_REP_MAX. A new
                // calculator needs an entry in both lists at the same index.
                val calcId = when(position) {
                    0 -> Calcs.CALC_REP_MAX
                    1 -> Calcs.CALC_BODY_TYPE
                    2 -> Calcs.CALC_IDEAL_PROPORTIONS
                    3 -> Calcs.CALC_FAT_PERCENT
                    4 -> Calcs.CALC_STEPS_AMOUNT
                    5 -> Calcs.CALC_OPTIMAL_PULSE
                    6 -> Calcs.CALC_METABOLISM
                    7 -> Calcs.CALC_BURNED_CALORIES
                    else -> Calcs.CALC_REP_MAX
                }
                val directions = CalcsFragmentDirections.actionCalcsFragmentToCalcFragment(calcId)
                findNavController().navigateSafe(directions)
            }
        }
        // Each name is placed into the tv_name view of one item_calc row.
        val adapter = ArrayAdapter(requireContext(), R.layout.item_calc, R.id.tv_name, calcNames)
        binding.lvItems.adapter = adapter
    }

}
