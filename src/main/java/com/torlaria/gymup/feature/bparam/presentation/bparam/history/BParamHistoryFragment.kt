/*
 * Shows the recorded history of one body parameter as a newest-first list and a time/value line
 * graph. onCreate loads the parameter by its navigation id and subscribes to change events, which
 * only raise the thBParamChanged flag. onCreateView validates or reloads the parameter through
 * checkEntity, then builds the list and graph in updateAll. onResume repeats updateAll after a
 * short delay while the flag is set. Tapping a list row and the add menu item both lead to the
 * same edit destination, with different argument slots filled.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparam.history

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentBparamHistoryBinding
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.bparam.presentation.bparams.history.fitBoundsTo
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import java.text.NumberFormat
import java.util.Date
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

class BParamHistoryFragment : MyFragment(), MenuProvider, UserChangeController {
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    private val args: BParamHistoryFragmentArgs by navArgs()
    private val thBParamRepo: ThBParamRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private lateinit var binding: FragmentBparamHistoryBinding
    /**
     * Raised by the change listener, cleared by checkEntity and updateAll, and read in onResume to
     * decide whether to refresh.
     */
    private var thBParamChanged = false
    /**
     * Stays uninitialized when the repository has no parameter for the navigation id; checkEntity
     * tests for that case.
     */
    lateinit var thBParam: ThBParam

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On a missing parameter onCreate returns before subscribing, so onCreateView later pops
        // the back stack instead of touching the uninitialized property.
        thBParam = thBParamRepo.getThBParam(args.thBParamId) ?: run {
            return
        }
        // Collected in the fragment's lifecycleScope, not the view's, so changes arriving while
        // the view is destroyed still mark the screen stale for the next onCreateView.
        thBParamRepo.listenThBParamChange()
            .filter { it == thBParam.id }
            .onEach { thBParamChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When this check fails, binding is never inflated and null is returned after popping, so
        // no later code may read binding.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentBparamHistoryBinding.inflate(layoutInflater)

        binding.lvPastResults.setOnItemClickListener { _, _, position, _ ->
            val bParam = binding.lvPastResults.adapter.getItem(position) as BParam
            // Editing an existing record puts its id in the first slot and Long.MIN_VALUE in the
            // others, whereas the add menu item puts the parameter id in the third slot.
            val direction = BParamHistoryFragmentDirections.actionThBParamHistoryFragmentToBParamInfoAeFragment(
                bParam.id,
                Long.MIN_VALUE,
                Long.MIN_VALUE
            )
            findNavController().navigateSafe(direction)
        }
        // Runs synchronously and needs binding, so it must follow the inflate call; it also clears
        // thBParamChanged, so the onResume that follows does not refresh a second time.
        updateAll()
        // Tied to viewLifecycleOwner, so the menu is removed with the view and shown only while
        // the fragment is resumed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        toolbarSubTitle = thBParam.name
        return binding.root
    }

    private fun checkEntity(): Boolean {
        if (!::thBParam.isInitialized) {
            return false
        }
        // A pending change forces a reload; if the parameter was deleted meanwhile, false makes
        // onCreateView leave the screen.
        if (thBParamChanged) {
            thBParamChanged = false
            thBParam = thBParamRepo.getThBParam(thBParam.id) ?: return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        if (thBParamChanged) {
            // The refresh runs 250 ms later rather than immediately; updateAll then clears the
            // flag.
            lifecycleScope.launchWithDelay(250) {
                updateAll()
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbparam_history, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_add -> {
                val direction = BParamHistoryFragmentDirections.actionThBParamHistoryFragmentToBParamInfoAeFragment(
                    Long.MIN_VALUE,
                    Long.MIN_VALUE,
                    thBParam.id
                )
                findNavController().navigateSafe(direction)
                return true
            }
            else -> return false
        }
    }

    /**
     * Обновляет данные на экране, вызывается при существенных их изменениях.
     */
    private fun updateAll() {
        // Cleared first, so a change event arriving during the rebuild raises it again for the
        // next onResume.
        thBParamChanged = false
        // получим все записи параметра
        val bParams = bParamRepo.getBParams(thBParam.id)

        // All three areas are hidden first, and then only the ones for the current case are shown,
        // so a switch between empty and non-empty never leaves a stale area visible.
        binding.incHint.llHintRoot.visibility = View.GONE
        binding.lvPastResults.visibility = View.GONE
        binding.flGraph.visibility = View.GONE
        when (bParams.isNotEmpty()) {
            true -> {
                binding.lvPastResults.visibility = View.VISIBLE
                binding.flGraph.visibility = View.VISIBLE
                fillList(bParams)
                // Old graphs are removed so that repeated refreshes replace the chart instead of
                // stacking charts.
                binding.flGraph.removeAllViews()
                binding.flGraph.addView(getGraphView(bParams))
            }
            false -> {
                binding.incHint.llHintRoot.visibility = View.VISIBLE
                binding.incHint.llHintRoot.setOnSafeClickListener {
                    uiHelper.showHintDialog(R.string.bParam_screenDescription2_hint)
                }
            }
        }
    }

    /**
     * Подготавливает список.
     */
    private fun fillList(bParams: List<BParam>) {
        val sortedBParams = bParams.toMutableList()
        // Descending by fixDateTime: records at 100, 300 and 200 become 300, 200, 100. Only the
        // copy is sorted; the graph receives bParams in repository order.
        sortedBParams.sortWith { p1, p2 -> p2.fixDateTime.compareTo(p1.fixDateTime) }

        val adapter = BParamHistoryAdapter(requireContext(), sortedBParams)
        binding.lvPastResults.adapter = adapter
    }

    /**
     * Возвращает готовый график для списка записей.
     */
    private fun getGraphView(bParams: List<BParam>): GraphView {
        val graphView = GraphView(requireContext())

        // create data points
        val dataPoints = Array(bParams.size) { i ->
            DataPoint(Date(bParams[i].fixDateTime), bParams[i].size.toDouble())
        }
        // add dataPoints to series
        val series = LineGraphSeries(dataPoints)
        series.color = Color.RED
        series.isDrawDataPoints = true
        series.setOnDataPointTapListener { _, dataPoint ->
            val dStr = dataPoint.x.toLong().toHumanDate3(context)
            val valStr = dataPoint.y.toFloat().toWLN()
            val str = String.format("%s: %s", dStr, valStr)
            toast(str)
        }

        // add series to graph
        graphView.addSeries(series)

        // At most one fraction digit in the current locale: 72.46 is shown as 72.5.
        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 1
        graphView.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX) {
                    // показываем шкалу дат по x
                    value.toLong().toHumanDate(context)
                } else {
                    // форматируем показ чисел по Y
                    nf.format(value)
                }
            }
        }
        // Three labels on the x axis, counting the first and last ones.
        graphView.gridLabelRenderer.numHorizontalLabels =
            3 // кол-во значений над графиком (с учетом первого и последнего)
        // Turned off so that the x labels fall at exact timestamps instead of being rounded to
        // "nice" values.
        graphView.gridLabelRenderer.setHumanRounding(false)

        // The axes fit the data exactly (a single record's equal bounds are widened).
        graphView.viewport.fitBoundsTo(series)

        // Lets the user pinch-zoom into the fitted range.
        graphView.viewport.setScalable(true)
        return graphView
    }
}
