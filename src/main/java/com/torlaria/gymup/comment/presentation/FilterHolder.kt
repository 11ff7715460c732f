package com.torlaria.gymup.comment.presentation

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.comment.domain.FilterItem
import com.torlaria.gymup.databinding.ItemCommentFilterBinding

class FilterHolder(val binding: ItemCommentFilterBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(filterItem: FilterItem) {
        // Both checkboxes are set on every bind so a reused holder reflects the current filter.
        binding.cbFavoriteOnly.isChecked = filterItem.favoriteOnly

        binding.cbThExerciseOnly.isChecked = filterItem.thExerciseOnly
        // The exercise-only option is shown only when a thExerciseId is present.
        binding.llThExerciseSection.isVisible = filterItem.thExerciseId != null

        // 1 - sort by alphabet, 2 - sort by using
        when (filterItem.sortBy) {
            1 -> binding.rbByAlphabet.isChecked = true
            2 -> binding.rbByUsing.isChecked = true
        }
    }
}
