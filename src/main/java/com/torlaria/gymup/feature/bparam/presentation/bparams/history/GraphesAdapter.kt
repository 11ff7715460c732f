/*
 * Shows one line graph per ThBParam in a list. getView loads that parameter's measurements from
 * BParamRepo, turns them into date/value points and puts them in a newly built GraphView inside
 * the row's container. The measurements come either from the fixed time window or from the whole
 * history. Rows past the free limit show a restriction message instead of the series. Clicks on
 * the graph or the pin icon go to an optional ActionListener, and the graph click also reports
 * whether the row is locked.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.history

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.databinding.ItemBodyGraphBinding
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.Viewport
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.Series
import java.text.NumberFormat
import java.util.Date

/**
 * Адаптер для вывода графиков [ThBParam].
 */
class GraphesAdapter(
  private val context: Context, thBParams: List<ThBParam>?,
  private val fixStartTime: Long, private val fixEndTime: Long,
  private val bParamRepo: BParamRepo, private val configProvider: ConfigProvider,
  private val appStatusProvider: AppStatusProvider
) : ArrayAdapter<ThBParam>(context, 0, thBParams!!) {

  /**
   * Stays null until setActionListener is called, and clicks are ignored while it is null.
   */
  private var actionListener: ActionListener? = null

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val binding: ItemBodyGraphBinding
    // A recycled row keeps its binding, but its graph is rebuilt below on every call.
    if (convertView != null)
      binding = ItemBodyGraphBinding.bind(convertView)
    else
      binding = ItemBodyGraphBinding.inflate(LayoutInflater.from(context), parent, false)
    val currentThBParam = getItem(position)!!

    // A new GraphView is made on each call, and the old one is removed at the end of this method.
    // This way a recycled row never keeps the series or click handler of the item it showed
    // before.
    val graphView = GraphView(context)
    graphView.setOnSafeClickListener {
      actionListener?.onGraphClicked(currentThBParam, !isAllowedForGraph(position))
    }
    binding.ivPin.setOnSafeClickListener {
      actionListener?.onPinClicked(currentThBParam)
    }
    // A null pinGraphTime means the parameter is not pinned, which shows the outline icon; any
    // value shows the filled icon.
    binding.ivPin.setImageResource(
      if (currentThBParam.pinGraphTime == null) R.drawable.ic_outline_push_pin_24
      else R.drawable.ic_baseline_push_pin_24dp
    )

    // заголовок
    graphView.title = currentThBParam.name

    // данные
    val allBParams =
      if (fixEndTime > 0)
        // Only a positive fixEndTime selects the range query. For example, fixEndTime 0 loads
        // every measurement and ignores fixStartTime.
        bParamRepo.getBParams(currentThBParam.id, fixStartTime, fixEndTime)
      else
        bParamRepo.getBParams(currentThBParam.id)

    // X is the measurement time in milliseconds, taken through Date, and Y is its size.
    val dataPoints: Array<DataPoint> = Array(allBParams.size) { i ->
      DataPoint(Date(allBParams[i].fixDateTime), allBParams[i].size.toDouble())
    }
    val series = LineGraphSeries(dataPoints)
    series.color = Color.RED  // выбираем цвет графика

    // For example, with maxBodyGraphs 3 and no full access, rows at positions 0 to 2 are drawn and
    // position 3 shows the message. Reordering the list therefore changes which rows are locked.
    if (isAllowedForGraph(position)) {
      // A line needs two points, so a lone measurement would draw nothing without its marker.
      if (allBParams.size == 1) series.isDrawDataPoints =
        true // дополнительно покажем точку, а то видно не будет (одна точка)
      graphView.addSeries(series)
      binding.tvRestrictMsg.visibility = View.GONE
    } else {
      binding.tvRestrictMsg.visibility = View.VISIBLE
    }
    val nf = NumberFormat.getInstance()
    nf.maximumFractionDigits = 1
    // на оси X выводится дата, на оси Y значение с одной цифрой после запятой
    graphView.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
      override fun formatLabel(value: Double, isValueX: Boolean): String {
        // X labels turn the millisecond value back into a Long timestamp for toHumanDate.
        return if (isValueX) value.toLong().toHumanDate(context)
        else nf.format(value)
      }
    }
    graphView.gridLabelRenderer.numHorizontalLabels = 3
    // Without human rounding, labels sit at the exact bounds set by fitBoundsTo instead of rounded
    // values.
    graphView.gridLabelRenderer.setHumanRounding(false)
    // This runs for locked rows too, so their empty axes still span the data range.
    graphView.viewport.fitBoundsTo(series)
    binding.flGraph.removeAllViews()
    binding.flGraph.addView(graphView)

    return binding.root
  }

  /**
   * With maxBodyGraphs 0, every row is locked unless the user has full access.
   */
  private fun isAllowedForGraph(position: Int) =
    appStatusProvider.isFullAccess() || position < configProvider.config.maxBodyGraphs

  fun setActionListener(actionListener: ActionListener?) {
    this.actionListener = actionListener
  }

  interface ActionListener {
    fun onGraphClicked(thBParam: ThBParam, isLocked: Boolean)
    fun onPinClicked(thBParam: ThBParam)
  }
}

/**
 * Pins both axes to the series range. Equal bounds (a single measurement) are widened by 1 on each
 * side, so the range is never zero and the point is drawn.
 */
internal fun Viewport.fitBoundsTo(series: Series<*>) {
  // For example, one measurement of 70 at time t gives an X range from t-1 to t+1 milliseconds and
  // a Y range from 69 to 71.
  val padX = if (series.lowestValueX == series.highestValueX) 1.0 else 0.0
  val padY = if (series.lowestValueY == series.highestValueY) 1.0 else 0.0
  isXAxisBoundsManual = true
  setMinX(series.lowestValueX - padX)
  setMaxX(series.highestValueX + padX)
  isYAxisBoundsManual = true
  setMinY(series.lowestValueY - padY)
  setMaxY(series.highestValueY + padY)
}
