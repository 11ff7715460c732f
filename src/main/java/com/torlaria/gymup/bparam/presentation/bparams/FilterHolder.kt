/*
 * Binds a filter summary row for a list of body parameters, showing the chosen date period and the
 * chosen grouping. bindView reads a BParamsFilter and sets the text and visibility of each view. A
 * null datesType hides all the date views. The value "custom" also shows the start and end dates.
 * The period title is found by matching datesType against the datesValues resource array and
 * reading datesTitles at the same index, so the two arrays must stay in the same order.
 */
package com.torlaria.gymup.bparam.presentation.bparams

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.domain.BParamsFilter
import com.torlaria.gymup.databinding.ItemBodyFilterBinding

class FilterHolder(
    val binding: ItemBodyFilterBinding
) : RecyclerView.ViewHolder(binding.root) {

    private val context: Context = binding.root.context
    /**
     * Lazy, so the arrays are read only when a non-null datesType first needs a title.
     */
    private val datesValues by lazy { context.resources.getStringArray(R.array.datesValues) }
    private val datesTitles by lazy { context.resources.getStringArray(R.array.datesTitles) }

    fun bindView(bParamsFilter: BParamsFilter) {
        binding.run {
            if (bParamsFilter.datesType == null) {
                tvPeriod.text = ""
                ivClearDates.visibility = View.GONE
                tvStartDate.visibility = View.GONE
                tvEndDate.visibility = View.GONE
            } else {
                ivClearDates.visibility = View.VISIBLE
                tvPeriod.text = getCurrentTitle(bParamsFilter)
                if (bParamsFilter.datesType == "custom") {
                    tvStartDate.visibility = View.VISIBLE
                    tvEndDate.visibility = View.VISIBLE
                    // A missing custom time leaves that date blank rather than failing.
                    tvStartDate.text = bParamsFilter.customStartTime?.toHumanDate3(context) ?: ""
                    tvEndDate.text = bParamsFilter.customEndTime?.toHumanDate3(context) ?: ""
                } else {
                    tvStartDate.visibility = View.GONE
                    tvEndDate.visibility = View.GONE
                }
            }

            // Reset on every bind because the holder is reused; only "byDate" and "byParam" show
            // the clear icon.
            ivClearGroupping.visibility = View.GONE
            when (bParamsFilter.groupBy) {
                "none" -> {
                    tvGroupBy.text = ""
                }

                "byDate" -> {
                    ivClearGroupping.visibility = View.VISIBLE
                    tvGroupBy.setText(R.string.bParam_byDate_action)
                }

                "byParam" -> {
                    ivClearGroupping.visibility = View.VISIBLE
                    tvGroupBy.setText(R.string.bParam_byParam_action)
                }
            }
        }
    }

    /**
     * Returns the first index whose value equals datesType (equal to datesValues[2] gives 2), or
     * null when nothing matches.
     */
    private fun getCurrentPos(bParamsFilter: BParamsFilter): Int? {
        for (i in datesValues.indices) {
            if (datesValues[i] == bParamsFilter.datesType) return i
        }
        return null
    }

    private fun getCurrentTitle(bParamsFilter: BParamsFilter): String? {
        val pos = getCurrentPos(bParamsFilter)
        // pos comes from datesValues, so datesTitles must be at least as long as datesValues.
        return if (pos != null && pos in datesValues.indices) {
            datesTitles[pos]
        } else null
    }
}
