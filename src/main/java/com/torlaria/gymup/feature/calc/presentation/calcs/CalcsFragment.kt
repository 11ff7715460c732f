/*
 * Shows the available calculators as a plain list and, when a row is tapped, navigates to the
 * calculator screen with the matching Calcs value. onCreateView inflates the binding, fills the
 * list and returns the root, so binding is set before initList touches it. Row position is the
 * only link between the displayed titles and the enum, so the order of the title array must match
 * the position mapping in the click listener.
 */
package com.torlaria.gymup.feature.calc.presentation.calcs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListAdapter
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListviewBinding
import com.torlaria.gymup.feature.calc.domain.Calcs

/**
 * Список калькуляторов в виде списка.
 * Переходит в [CalcFragment].
 */
class CalcsFragment : MyFragment() {

    private lateinit var binding: FragmentCommonListviewBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the returned root view is attached by the fragment itself.
        binding = FragmentCommonListviewBinding.inflate(layoutInflater)

        initList()
        return binding.root
    }

    /**
     * Заполняет список калькуляторов и задает переход к расчету
     * выбранного типа по нажатию на строку
     */
    private fun initList() {
        // Titles are listed in the same order as the positions mapped in the listener below, so
        // inserting or reordering a title here needs the same change in that mapping.
        val values = arrayOf(
            getString(R.string.calc_1rm_action),  // CALC_REP_MAX
            getString(R.string.calc_bodyType_action),  // CALC_BODY_TYPE
            getString(R.string.calc_idealProportions_title),  // CALC_IDEAL_PROPORTIONS
            getString(R.string.calc_fat_action),  // CALC_FAT_PERCENT
            getString(R.string.calc_step_title),  // CALC_STEPS_AMOUNT
            getString(R.string.calc_pulse_action),
            getString(R.string.calc_metabolism_title),
            getString(R.string.calc_burnedCalories_title)
        )
        // Any position outside 0..7 falls back to CALC_REP_MAX; for example, a ninth title added
        // without a new branch would open the one-rep-max calculator.
        binding.lvItems.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val calcId = when (position) {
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
            val direction = CalcsFragmentDirections.actionCalcsFragmentToCalcFragment(calcId)
            findNavController().navigateSafe(direction)
        }

        // Each row is built from item_calc, with its title written into the tv_name view.
        val adapter: ListAdapter = ArrayAdapter(
            requireContext(), R.layout.item_calc, R.id.tv_name, values
        )
        binding.lvItems.adapter = adapter
    }

}
