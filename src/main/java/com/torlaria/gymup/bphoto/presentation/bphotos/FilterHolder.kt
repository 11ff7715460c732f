/*
 * Binds a BPhotosFilter to the filter row of the photo list. The date part shows a title, plus
 * start and end dates only for the "custom" type. The grouping part shows a label and a clear icon
 * for the two known grouping values. The date title comes from two parallel string arrays that are
 * loaded lazily from resources.
 */
package com.torlaria.gymup.bphoto.presentation.bphotos

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.gymup.R
import com.torlaria.gymup.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.databinding.ItemBodyFilterBinding

class FilterHolder(val binding: ItemBodyFilterBinding) : RecyclerView.ViewHolder(binding.root) {
    private val context = binding.root.context
    /**
     * The values array is loaded on first use. Entry i is paired with datesTitles[i], so both
     * arrays must list the same entries in the same order.
     */
    private val datesValues: Array<String> by lazy {
        context.resources.getStringArray(R.array.datesValues)
    }
    private val datesTitles: Array<String> by lazy {
        context.resources.getStringArray(R.array.datesTitles)
    }

    /**
     * Every branch sets visibility and text itself, so a recycled holder keeps nothing from its
     * previous item.
     */
    fun bindView(bPhotosFilter: BPhotosFilter) {
        with(binding) {
            // dates
            if (bPhotosFilter.datesType == null) {
                tvPeriod.text = ""
                ivClearDates.isVisible = false
                tvStartDate.isVisible = false
                tvEndDate.isVisible = false
            } else {
                ivClearDates.isVisible = true
                tvPeriod.text = getCurrentTitle(bPhotosFilter)
                // A "custom" filter with a missing start or end shows an empty string in that slot
                // rather than hiding it.
                if (bPhotosFilter.datesType == "custom") {
                    tvStartDate.isVisible = true
                    tvEndDate.isVisible = true
                    tvStartDate.text = bPhotosFilter.customStartTime?.toHumanDate3(context) ?: ""
                    tvEndDate.text = bPhotosFilter.customEndTime?.toHumanDate3(context) ?: ""
                } else {
                    tvStartDate.isVisible = false
                    tvEndDate.isVisible = false
                }
            }
            // groupping
            ivClearGroupping.isVisible = false
            when (bPhotosFilter.groupBy) {
                "none" -> {
                    tvGroupBy.text = ""
                }

                "byPose" -> {
                    ivClearGroupping.isVisible = true
                    tvGroupBy.setText(R.string.bPhoto_byPose_action)
                }

                "byDate" -> {
                    ivClearGroupping.isVisible = true
                    tvGroupBy.setText(R.string.bParam_byDate_action)
                }
            }
        }

    }

    /**
     * This is a linear search that returns the first index whose value equals datesType. It
     * returns null when nothing matches.
     */
    private fun getCurrentPos(bParamsFilter: BPhotosFilter): Int? {
        for (i in datesValues.indices) {
            if (datesValues[i] == bParamsFilter.datesType) return i
        }
        return null
    }

    private fun getCurrentTitle(bParamsFilter: BPhotosFilter): String? {
        val pos = getCurrentPos(bParamsFilter)
        // If datesType matches datesValues[2], the title is datesTitles[2]. An unknown type gives
        // null, and the period text then shows as empty.
        return if (pos != null && pos >= 0 && pos < datesValues.size) datesTitles[pos] else null
    }
}
