/*
 * Adapts a list of ThBParam to rows, each holding a line graph of that parameter's measurements
 * fetched from bParamRepo, limited to a time window when fixEndTime is positive. Rows past the
 * free limit, unless full access is granted, get no plotted series and show a restriction message
 * instead. Graph and pin clicks go to the ActionListener set through setActionListener; until one
 * is set, clicks do nothing. Each getView call builds a fresh GraphView and swaps it into the
 * row's container.
 */
package com.torlaria.gymup.bparam.presentation.bparams_history

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.ItemBodyGraphBinding
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import java.text.NumberFormat
import java.util.Date

class GraphesAdapter(
  private val context: Context,
  thBParams: List<ThBParam>?,
  private val fixStartTime: Long,
  private val fixEndTime: Long,
  private val bParamRepo: BParamRepo,
  private val configRepo: ConfigRepo,
  private val billingAggregatorRepo: BillingAggregatorRepo
) : ArrayAdapter<ThBParam>(context, 0, thBParams!!) {
  private var actionListener: ActionListener? = null

  override fun getView(
    position: Int,
    convertView: View?,
    parent: ViewGroup
  ): View {
    // A recycled row is rebound instead of inflated again.
    val b: ItemBodyGraphBinding = if (convertView == null) {
      ItemBodyGraphBinding.inflate(LayoutInflater.from(context), parent, false)
    } else {
      ItemBodyGraphBinding.bind(convertView)
    }

    val thBParam = getItem(position)!!
    val graph = GraphView(context)
    graph.setOnSafeClickListener {
      // isLocked is the inverse of isAllowedForGraph, so listeners learn whether the row was
      // restricted.
      actionListener?.onGraphClicked(thBParam, !isAllowedForGraph(position))
    }
    b.ivPin.setOnSafeClickListener {
      actionListener?.onPinClicked(thBParam)
    }
    // A non-null pinGraphTime marks the parameter as pinned and picks the filled pin icon.
    val pinIconRes = when (thBParam.pinGraphTime) {
      null -> R.drawable.ic_outline_push_pin_24
      else -> R.drawable.ic_baseline_push_pin_24dp
    }

    b.ivPin.setImageResource(pinIconRes)
    graph.setTitle(thBParam.name)

    // get entries for graph
    val bParams = when (fixEndTime > 0) {
      // Only a positive fixEndTime limits the query to the window; with 0 or less, every
      // measurement of the parameter is loaded.
      true -> bParamRepo.getBParams(thBParam.id, fixStartTime, fixEndTime)
      false -> bParamRepo.getBParams(thBParam.id)
    }
    val gsDP = bParams.mapIndexed { _, bParam ->
      DataPoint(Date(bParam.fixDateTime), bParam.size)
    }.toTypedArray()

    val series = LineGraphSeries(gsDP)
    series.color = Color.RED
    if (isAllowedForGraph(position)) {
      // A single measurement cannot form a line, so it is drawn as a dot to stay visible.
      if (gsDP.size == 1) {
        series.isDrawDataPoints = true
      }
      graph.addSeries(series)
      b.tvRestrictMsg.isVisible = false
    } else {
      // A locked row keeps an empty graph; only its title and axes appear behind the message.
      b.tvRestrictMsg.isVisible = true
    }

    val nf = NumberFormat.getInstance()
    // Y labels keep at most one decimal, so 72.46 shows as 72.5, with the separator of the default
    // locale.
    nf.maximumFractionDigits = 1

    graph.gridLabelRenderer.run {
      labelFormatter = object : DefaultLabelFormatter() {
        override fun formatLabel(value: Double, isValueX: Boolean): String {
          return if (isValueX) {
            // X values are dates as epoch milliseconds, so they are cut back to Long before
            // formatting.
            value.toLong().toHumanDate(context)
          } else {
            nf.format(value)
          }
        }
      }
      // Three X labels keep the date texts from overlapping.
      numHorizontalLabels = 3
      isHumanRounding = false
    }
    with(graph.viewport) {
      // Bounds are fitted to the series so the graph spans exactly its data. Equal bounds (a
      // single measurement) are widened by 1 on each side, so the range is never zero.
      val padX = if (series.lowestValueX == series.highestValueX) 1.0 else 0.0
      val padY = if (series.lowestValueY == series.highestValueY) 1.0 else 0.0
      setXAxisBoundsManual(true)
      setMinX(series.lowestValueX - padX)
      setMaxX(series.highestValueX + padX)
      setYAxisBoundsManual(true)
      setMinY(series.lowestValueY - padY)
      setMaxY(series.highestValueY + padY)
    }

    b.flGraph.run {
      // Clearing first stops a recycled row from stacking the new graph next to the old one.
      removeAllViews()
      addView(graph)
    }

    return b.root
  }

  private fun isAllowedForGraph(position: Int): Boolean {
    // With maxBodyGraphs 3 and no full access, positions 0, 1 and 2 are allowed and position 3
    // onward is locked.
    return billingAggregatorRepo.isFullAccess || position < configRepo.maxBodyGraphs
  }

  /**
   * Passing null detaches the listener, and later clicks are ignored.
   */
  fun setActionListener(actionListener: ActionListener?) {
    this.actionListener = actionListener
  }

  interface ActionListener {
    fun onGraphClicked(thBParam: ThBParam, isLocked: Boolean)
    fun onPinClicked(thBParam: ThBParam)
  }
}
