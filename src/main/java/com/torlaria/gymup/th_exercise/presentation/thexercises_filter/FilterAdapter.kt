/*
 * Shows an array of filter strings as a numbered list, reusing a recycled row view when one is
 * passed in.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises_filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemFilterBinding

/** Список фильтров */
class FilterAdapter(
    private val context: Context,
    private val filters: Array<String>
) : ArrayAdapter<String>(context, R.layout.item_filter, filters) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A convertView handed back by the list is rebound rather than inflated again; otherwise a
        // new row is inflated without attaching it to parent.
        val binding = if (convertView != null) {
            ItemFilterBinding.bind(convertView)
        } else {
            ItemFilterBinding.inflate(LayoutInflater.from(context), parent, false)
        }

        val filter = filters[position]

        // Numbering is one-based, so position 0 shows "1.".
        binding.tvNum.text = String.format("%d.", position + 1)
        binding.tvFilter.text = filter

        return binding.root
    }

}
