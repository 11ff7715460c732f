/*
 * Binds a filter row: the chosen period with its clear icon, custom start and end dates, and the
 * grouping label. The period title comes from finding datesType in the datesValues resource array
 * and reading the same index in datesTitles, so the two arrays must keep matching order.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.databinding.ItemBodyFilterBinding
import com.torlaria.gymup.feature.bparam.domain.BParamsFilter

class FilterHolder(
    val binding: ItemBodyFilterBinding,
) : RecyclerView.ViewHolder(binding.root) {

    private val context: Context = binding.root.context

    /**
     * Loaded from resources on first use and kept for the holder's lifetime, so rebinding doesn't
     * reread them.
     */
    private val datesValues by lazy { context.resources.getStringArray(R.array.datesValues) }
    private val datesTitles by lazy { context.resources.getStringArray(R.array.datesTitles) }

    /**
     * Получить текущую позицию в массиве datesValues
     */
    private fun getCurrentPos(bParamsFilter: BParamsFilter): Int? {
        // Returns the first matching index; if datesType equals datesValues[2], the result is 2,
        // and an absent datesType gives null.
        for (i in datesValues.indices) {
            if (datesValues[i] == bParamsFilter.datesType) return i
        }
        return null
    }

    /**
     * Получить заголовок текущего периода из массива datesTitles
     */
    private fun getCurrentTitle(bParamsFilter: BParamsFilter): String? {
        val pos: Int? = getCurrentPos(bParamsFilter)
        // An unknown datesType thus yields a null title rather than an exception.
        return if (pos != null && pos >= 0 && pos < datesValues.size) {
            datesTitles[pos]
        } else null
    }

    fun bindView(bParamsFilter: BParamsFilter) {
        // Период
        if (bParamsFilter.datesType == null) {
            binding.tvPeriod.text = ""
            binding.ivClearDates.visibility = View.GONE
            binding.tvStartDate.visibility = View.GONE
            binding.tvEndDate.visibility = View.GONE
        } else {
            binding.ivClearDates.visibility = View.VISIBLE
            binding.tvPeriod.text = getCurrentTitle(bParamsFilter)

            // Only "custom" shows explicit dates; a missing bound shows as an empty string while
            // its field stays visible.
            if (bParamsFilter.datesType == "custom") {
                binding.tvStartDate.visibility = View.VISIBLE
                binding.tvEndDate.visibility = View.VISIBLE
                binding.tvStartDate.text =
                    bParamsFilter.customStartTime?.toHumanDate3(context) ?: ""
                binding.tvEndDate.text =
                    bParamsFilter.customEndTime?.toHumanDate3(context) ?: ""
            } else {
                binding.tvStartDate.visibility = View.GONE
                binding.tvEndDate.visibility = View.GONE
            }
        }
        // Группировка
        binding.ivClearGroupping.visibility = View.GONE
        // The clear icon was hidden above, so only "byParam" and "byDate" show it; "none" blanks
        // the label.
        when (bParamsFilter.groupBy) {
            "none" -> {
                binding.tvGroupBy.text = ""
            }
            "byParam" -> {
                binding.ivClearGroupping.visibility = View.VISIBLE
                binding.tvGroupBy.setText(R.string.bParam_byParam_action)
            }
            "byDate" -> {
                binding.ivClearGroupping.visibility = View.VISIBLE
                binding.tvGroupBy.setText(R.string.bParam_byDate_action)
            }
        }
    }
}
