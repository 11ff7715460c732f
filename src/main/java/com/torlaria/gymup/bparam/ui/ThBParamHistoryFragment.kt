/*
 * Shows one body parameter's recorded values as a newest-first list and a line graph, or a hint
 * when there are none. onCreate loads the ThBParam from the navigation argument and subscribes to
 * change events for its id, which only raise the thBParamChanged flag. onCreateView runs
 * checkEntity, which reloads the entity when that flag is set, and leaves the screen if the entity
 * is gone. Otherwise updateAll rebuilds both views from BParamManager. onResume repeats that
 * refresh after a short delay when a change arrived meanwhile.
 */
package com.torlaria.gymup.bparam.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.bparam.model.BParam
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.bparam.model.ThBParam
import com.torlaria.gymup.bparam.model.ThBParamManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.databinding.FragmentBparamHistoryBinding
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.DataPointInterface
import com.jjoe64.graphview.series.LineGraphSeries
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Body parameter history screen (all time and graph).
 */
class ThBParamHistoryFragment : MyFragment() {
    private val args by navArgs<ThBParamHistoryFragmentArgs>()
    private lateinit var binding: FragmentBparamHistoryBinding
    /**
     * Stays uninitialized when the id has no entity; checkEntity tests this with isInitialized
     * before anything reads it.
     */
    lateinit var thBParam: ThBParam
    /**
     * Set by the change listener and cleared by checkEntity and updateAll, so it means only that a
     * change came after the last reload or redraw.
     */
    private var thBParamChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On NoEntityException the early return skips the listener as well, and onCreateView then
        // pops the back stack.
        thBParam = try {
            ThBParam(args.thBParamId)
        } catch (e: NoEntityException) {
            return
        }

        // Collected in the fragment's lifecycleScope rather than the view's, so events are still
        // recorded while the view is destroyed, such as while the add or edit screen is shown.
        ThBParamManager.listenThBParamChange().filter { id -> id == thBParam._id }.onEach {
            thBParamChanged = true
        }.launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentBparamHistoryBinding.inflate(layoutInflater)

        // The position indexes the adapter's newest-first copy, so the clicked row maps to the
        // right BParam regardless of the order the manager returned.
        binding.lvPastResults.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            val bParam = binding.lvPastResults.adapter.getItem(i) as BParam

            this.findNavController().navigateSafe(
                ThBParamHistoryFragmentDirections.actionThBParamHistoryFragmentToBParamInfoAeFragment(
                    bParamID = bParam._id
                )
            )
        }
        updateAll()
        setHasOptionsMenu(true)
        return binding.root
    }

    /**
     * Checks if the body parameter exists.
     * Reloads thBParam from DB if it changed before
     *
     * @return true if the body parameter exists
     */
    private fun checkEntity(): Boolean {
        if (!::thBParam.isInitialized) {
            return false
        }
        // A pending change forces a fresh load by id, which also detects that the entity was
        // deleted.
        if (thBParamChanged) {
            thBParamChanged = false
            try {
                thBParam = ThBParam(thBParam._id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()

        // Only redraws when the listener fired while the screen was away; updateAll re-reads the
        // values but keeps the current thBParam object.
        if (thBParamChanged) {
            lifecycleScope.launchWithDelay(delayInMs = 250) {
                updateAll()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_thbparam_history, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_add -> {
                this.findNavController().navigateSafe(
                    ThBParamHistoryFragmentDirections.actionThBParamHistoryFragmentToBParamInfoAeFragment(
                        thBParamID = thBParam._id
                    )
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Обновляет список предыдущих значений и график
     */
    private fun updateAll() {
        // Cleared before redrawing, so a later onResume does nothing unless another change event
        // arrives.
        thBParamChanged = false
        val bParams = BParamManager.getBParams(thBParam)

        // All three areas are hidden first, and each branch below then shows only its own.
        binding.incHint.llHintRoot.visibility = View.GONE
        binding.lvPastResults.visibility = View.GONE
        binding.flGraph.visibility = View.GONE

        if (bParams.size > 0) {
            binding.lvPastResults.visibility = View.VISIBLE
            binding.flGraph.visibility = View.VISIBLE

            // заполним список значений
            fillList(bParams)

            // построим график
            binding.flGraph.removeAllViews()
            binding.flGraph.addView(getGraphView(bParams))
        } else {
            binding.incHint.llHintRoot.visibility = View.VISIBLE
            binding.incHint.llHintRoot.setOnClickListener {
                act.showHintDialog(getString(R.string.bParam_screenDescription2_hint))
            }
        }
    }

    /**
     * Заполняет список значений, новые сверху
     */
    private fun fillList(pBParams: List<BParam>) {
        // Sorting a copy leaves the caller's list in its original order, and the graph is built
        // from that original list.
        val bParams: MutableList<BParam> = ArrayList(pBParams)
        // Comparing b2 to b1 gives descending time: fixDateTime values 100, 300, 200 become 300,
        // 200, 100.
        Collections.sort(bParams) { b1: BParam, b2: BParam ->
            b2.fixDateTime.compareTo(b1.fixDateTime)
        }
        val adapter = PastResultsAdapter(act, bParams)
        binding.lvPastResults.adapter = adapter
    }

    /**
     * Построет график значений
     */
    private fun getGraphView(bParams: List<BParam>): GraphView {
        val graphView = GraphView(act)

        val series = LineGraphSeries(Array(bParams.size) {
            // Built in the order the manager returned, not the sorted list order; x is the Date's
            // epoch milliseconds.
            DataPoint(Date(bParams[it].fixDateTime), bParams[it].size.toDouble())
        })
        // Read as an ARGB int this is 0xFFFF0000, opaque red.
        series.color = -0x10000
        series.isDrawDataPoints = true
        // Tapping a point shows its date and its value, formatted by toWLN, in a toast.
        series.setOnDataPointTapListener { _, dataPoint: DataPointInterface ->
            val sValue = String.format(
                "%s: %s",
                DateUtils.getMyDate3(act, dataPoint.x.toLong()),
                (dataPoint.y.toFloat()).toWLN()
            )
            this.toast(sValue)
        }
        graphView.addSeries(series)

        // Y labels keep at most one fractional digit, so 72.46 is shown as 72.5.
        val nf = NumberFormat.getInstance().apply {
            maximumFractionDigits = 1
        }
        graphView.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                // X values are epoch milliseconds from the Date points, so they are turned back
                // into a long for the date formatter.
                return if (isValueX) { // show date
                    DateUtils.getMyDate1(act, value.toLong())
                } else { // show value
                    nf.format(value)
                }
            }
        }
        graphView.gridLabelRenderer.numHorizontalLabels = 3
        // With human rounding off, the three x labels sit at the exact bounds set below instead of
        // at rounded steps.
        graphView.gridLabelRenderer.setHumanRounding(false)
        // Bounds fit the data exactly. With a single value, min and max are equal, so they are
        // widened by 1 on each side (a zero range would leave the point undrawn).
        val padX = if (series.lowestValueX == series.highestValueX) 1.0 else 0.0
        val padY = if (series.lowestValueY == series.highestValueY) 1.0 else 0.0
        graphView.viewport.isXAxisBoundsManual = true
        // X is in milliseconds, so a single point widens the time range by only 1 ms on each side,
        // while y for a value of 80 spans 79 to 81.
        graphView.viewport.setMinX(series.lowestValueX - padX)
        graphView.viewport.setMaxX(series.highestValueX + padX)
        graphView.viewport.isYAxisBoundsManual = true
        graphView.viewport.setMinY(series.lowestValueY - padY)
        graphView.viewport.setMaxY(series.highestValueY + padY)
        // Lets the user zoom in on the manually bounded range.
        graphView.viewport.isScalable = true

        return graphView
    }
}
