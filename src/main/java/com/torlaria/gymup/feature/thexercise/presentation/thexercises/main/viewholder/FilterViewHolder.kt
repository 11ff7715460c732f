/*
 * Binds the filter row of the exercise list: the filter's text description and a clear icon. Both
 * views are set on every bindView, so a recycled holder keeps nothing from its previous filter.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemThexercisesFilterBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExercisesFilter

class FilterViewHolder(val binding: ItemThexercisesFilterBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bindView(filter: ThExercisesFilter) {
        binding.tvFilter.text = filter.getTextDescription()
        // Nothing to clear while the filter is empty.
        binding.ivClear.isVisible = !filter.isEmpty
    }
}
