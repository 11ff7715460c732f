/*
 * Shows the current photo filter in a list row: the date period, optional custom start and end
 * dates, and the grouping mode. Each setting has a clear icon that is visible only while that
 * setting is active. The period title is found by locating datesType in the datesValues array and
 * taking the entry at the same index in datesTitles, so the two arrays must stay parallel.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.databinding.ItemBodyFilterBinding
import com.torlaria.gymup.feature.bphoto.domain.BPhotosFilter

internal class FilterHolder(
    val binding: ItemBodyFilterBinding
) : RecyclerView.ViewHolder(binding.root) {
    private val context = binding.root.context

    /**
     * Both resource arrays load on first use and are then kept for the holder's lifetime.
     */
    private val datesValues: Array<out String> by lazy {
        context.resources.getStringArray(R.array.datesValues)
    }
    private val datesTitles: Array<String> by lazy {
        context.resources.getStringArray(R.array.datesTitles)
    }

    fun bindView(bPhotosFilter: BPhotosFilter) {
        with(binding) {
            // A null datesType means no period filter, so the period text and every date control
            // are cleared or hidden.
            if (bPhotosFilter.datesType == null) {
                tvPeriod.text = ""
                ivClearDates.isVisible = false
                tvStartDate.isVisible = false
                tvEndDate.isVisible = false
            } else {
                ivClearDates.isVisible = true
                // If datesType is not in datesValues, the title is null and the period text shows
                // empty.
                tvPeriod.text = getCurrentTitle(bPhotosFilter)
                // Only the "custom" type shows explicit dates; a missing start or end time shows
                // an empty string.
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

            // The clear icon is reset before each bind because rows are reused, and only the two
            // real groupings show it. A groupBy value other than the three listed leaves the
            // earlier text in place.
            ivClearGroupping.isVisible = false
            when (bPhotosFilter.groupBy) {
                "none" -> tvGroupBy.text = ""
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
     * A linear search returns the first matching index, so datesType equal to datesValues[2] gives
     * 2; no match gives null.
     */
    private fun getCurrentPos(bPhotosFilter: BPhotosFilter): Int? {
        for (i in datesValues.indices) {
            if (datesValues[i] == bPhotosFilter.datesType) {
                return i
            }
        }
        return null
    }

    private fun getCurrentTitle(bPhotosFilter: BPhotosFilter): String? {
        val currentPos = getCurrentPos(bPhotosFilter)
        // The bound is checked against datesValues, so datesTitles needs at least as many entries.
        if (currentPos == null || currentPos < 0 || currentPos >= datesValues.size) return null
        return datesTitles[currentPos]
    }
}
