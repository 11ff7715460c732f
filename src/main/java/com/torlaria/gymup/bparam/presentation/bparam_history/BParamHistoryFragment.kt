/*
 * Shows the recorded history of one body parameter (ThBParam). Entries appear as a list, newest
 * first, and as a line graph of size over time; when there are none, a hint appears instead.
 * onCreate loads the ThBParam by the navigation id and subscribes to repo change events for that
 * id. Those events only raise a flag, which checkEntity and onResume later consume to reload the
 * entity or rebuild the views. Tapping a list entry or the add menu item navigates to the BParam
 * info screen, with ids placed in different argument slots.
 */
package com.torlaria.gymup.bparam.presentation.bparam_history

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentBparamHistoryBinding
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import java.text.NumberFormat
import java.util.Date

class BParamHistoryFragment: MyFragment(), UserChangeController, MenuProvider {
    private lateinit var binding: FragmentBparamHistoryBinding
    private val args: BParamHistoryFragmentArgs by navArgs()
    private val thBParamRepo: ThBParamRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    lateinit var thBParam: ThBParam
    /**
     * Set only by the change listener in onCreate and cleared by checkEntity and updateAll, so a
     * change seen while the fragment is away is handled once on return.
     */
    private var thBParamChanged = false

    /* ++++++++++++ implementation of UserChangeController +++++++++++++ */
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the id does not resolve, thBParam stays uninitialized and the subscription below is
        // never made; checkEntity then returns false and onCreateView leaves the screen.
        thBParamRepo.getThBParam(args.thBParamId)?.let {
            thBParam = it
        } ?: return

        // Collected in the fragment's lifecycleScope rather than the view's, so events still raise
        // the flag while the view is destroyed, for example while another screen is on top.
        thBParamRepo.listenThBParamChange()
            .filter { it == thBParam.id }
            .onEach {
                thBParamChanged = true
            }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!checkEntity()) {
            // Returning null creates no view, so nothing below may touch binding on this path.
            findNavController().popBackStack()
            return null
        }

        binding = FragmentBparamHistoryBinding.inflate(layoutInflater)
        binding.lvPastResults.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            val bParam = binding.lvPastResults.adapter.getItem(i) as BParam
            // An existing entry passes its own id in the first slot with Long.MIN_VALUE in the
            // other two; the add action in onMenuItemSelected instead passes this parameter's id
            // in the third slot.
            val action =
                BParamHistoryFragmentDirections.actionThBParamHistoryFragmentToBParamInfoAeFragment(
                    bParam.id,
                    Long.MIN_VALUE,
                    Long.MIN_VALUE
                )
            findNavController().navigateSafe(action)
        }

        // Needs binding from the inflate above and thBParam as confirmed by checkEntity.
        updateAll()

        // Tied to viewLifecycleOwner at RESUMED, so the menu shows only while resumed and is
        // removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setToolbarSubTitle(thBParam.name)

        return binding.root
    }

    /**
     * Returns true if the body parameter is loaded.
     *
     * Reloads thBParam from the repo when it has changed; returns false if it no longer exists.
     */
    private fun checkEntity(): Boolean {
        if (!::thBParam.isInitialized) return false
        if (thBParamChanged) {
            thBParamChanged = false
            thBParam = thBParamRepo.getThBParam(thBParam.id) ?: return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // If the view was recreated, checkEntity and updateAll have already cleared the flag. This
        // path covers a change made while the existing view stayed alive; it refreshes the entries
        // but does not reload thBParam itself.
        if (thBParamChanged) {
            lifecycleScope.launchWithDelay(250) { updateAll() }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_thbparam_history, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_add) {
            val action =
                BParamHistoryFragmentDirections.actionThBParamHistoryFragmentToBParamInfoAeFragment(
                    Long.MIN_VALUE,
                    Long.MIN_VALUE,
                    thBParam.id
                )
            findNavController().navigateSafe(action)
            return true
        }
        return false
    }

    /**
     * Updates all components in view.
     */
    private fun updateAll() {
        // Cleared first so a later onResume does not schedule a second refresh for a change
        // already shown.
        thBParamChanged = false
        val bParams = bParamRepo.getBParams(thBParam.id)
        // Everything is hidden first, then only the views matching the data are shown again, so a
        // refresh never leaves a stale section visible.
        binding.incHint.llHintRoot.visibility = View.GONE
        binding.lvPastResults.visibility = View.GONE
        binding.flGraph.visibility = View.GONE

        if (bParams.isNotEmpty()) {
            binding.lvPastResults.visibility = View.VISIBLE
            binding.flGraph.visibility = View.VISIBLE
            fillList(bParams)
            // The old graph is removed so repeated refreshes replace it instead of stacking
            // graphs.
            binding.flGraph.removeAllViews()
            binding.flGraph.addView(getGraphView(bParams))
        } else {
            binding.incHint.llHintRoot.visibility = View.VISIBLE
            binding.incHint.llHintRoot.setOnSafeClickListener {
                getAct().showHintDialog(getString(R.string.bParam_screenDescription2_hint))

            }
        }
    }

    /**
     * Fills listView with items, newest first.
     */
    private fun fillList(bodyParams: List<BParam>) {
        // Sorts a copy, so the caller's list, also used for the graph, keeps its order; times 100,
        // 300, 200 become 300, 200, 100 because o2 is compared to o1.
        val sortedBodyParams = bodyParams.toMutableList().apply {
            sortWith(Comparator { o1, o2 -> o2.fixDateTime.compareTo(o1.fixDateTime) })
        }
        val adapter = BParamHistoryAdapter(requireContext(), sortedBodyParams)
        binding.lvPastResults.adapter = adapter
    }

    /**
     * Returns view of graph. Fills it with data.
     */
    private fun getGraphView(bParams: List<BParam>): GraphView {
        val graphView = GraphView(requireContext())
        // Each point's x is the entry's fixDateTime as epoch milliseconds, and its y is the size.
        val series = LineGraphSeries(bParams.map {
            DataPoint(Date(it.fixDateTime), it.size.toDouble())
        }.toTypedArray())

        // customize series
        series.color = Color.RED
        series.isDrawDataPoints = true
        series.setOnDataPointTapListener { _, dataPoint ->
            val strDate = dataPoint.x.toLong().toHumanDate3(context)
            // The tapped point's time and value are converted back and shown as a toast.
            toast("$strDate: ${dataPoint.y.toFloat().toWLN()}")
        }
        graphView.addSeries(series)

        // styling
        val nf = NumberFormat.getInstance().apply {
            // Y labels keep one fraction digit, so 72.46 shows as 72.5, with the locale's
            // separator.
            maximumFractionDigits = 1
        }
        graphView.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX)
                    // X values are milliseconds and are shown as dates.
                    value.toLong().toHumanDate(context)
                else
                    nf.format(value)
            }
        }
        graphView.gridLabelRenderer.numHorizontalLabels = 3
        // Human rounding is off, so labels follow the exact bounds set below rather than rounded
        // steps.
        graphView.gridLabelRenderer.isHumanRounding = false

        // customize viewport
        graphView.viewport.isXAxisBoundsManual = true
        // Bounds fit the data exactly; with one entry, min and max are equal, so they are widened
        // by 1 on each side (a zero range would leave the point undrawn).
        val padX = if (series.lowestValueX == series.highestValueX) 1.0 else 0.0
        val padY = if (series.lowestValueY == series.highestValueY) 1.0 else 0.0
        // With a single entry of size 80, the Y range becomes 79 to 81 and the X range spans one
        // millisecond either side.
        graphView.viewport.setMinX(series.lowestValueX - padX)
        graphView.viewport.setMaxX(series.highestValueX + padX)
        graphView.viewport.isYAxisBoundsManual = true
        graphView.viewport.setMinY(series.lowestValueY - padY)
        graphView.viewport.setMaxY(series.highestValueY + padY)
        // Lets the user zoom within the manual bounds set above.
        graphView.viewport.isScalable = true

        return graphView
    }
}
