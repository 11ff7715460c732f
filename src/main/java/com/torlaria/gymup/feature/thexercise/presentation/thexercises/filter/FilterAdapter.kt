/*
 * Shows each filter string in a list row, prefixed with its position, and reuses a recycled row
 * view when one is passed in.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemFilterBinding

class FilterAdapter(
    private val context: Context,
    private val filters: Array<String>
) : ArrayAdapter<String>(context, R.layout.item_filter, filters) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is rebound rather than inflated again, and a new row is not attached
        // here because the list attaches it.
        val binding: ItemFilterBinding = if (convertView != null) {
            ItemFilterBinding.bind(convertView)
        } else {
            ItemFilterBinding.inflate(LayoutInflater.from(context), parent, false)
        }

        val filter = filters[position]
        // One-based row number
        binding.tvNum.text = "%d.".format(position + 1)
        binding.tvFilter.text = filter
        // The root returned here comes back later as convertView.
        return binding.root
    }
}
