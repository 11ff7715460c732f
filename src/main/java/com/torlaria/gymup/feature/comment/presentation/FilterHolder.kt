/*
 * Copies a FilterItem's state into the filter header: both checkboxes, whether the exercise-only
 * section is visible, and which sort radio button is checked.
 */
package com.torlaria.gymup.feature.comment.presentation

import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemCommentFilterBinding
import com.torlaria.gymup.feature.comment.domain.FilterItem

class FilterHolder(val binding: ItemCommentFilterBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(filterItem: FilterItem) {
        binding.cbFavoriteOnly.isChecked = filterItem.favoriteOnly
        binding.cbThExerciseOnly.isChecked = filterItem.thExerciseOnly
        // The section is hidden when thExerciseId is null, but cbThExerciseOnly's checked state is
        // still set above.
        binding.llThExerciseSection.isGone = filterItem.thExerciseId == null
        // 1 - sorted by alphabet, 2 - sorted by usage
        when (filterItem.sortBy) {
            // A sortBy matching neither constant checks neither button here.
            FilterItem.SORT_BY_ALPHABET -> binding.rbByAlphabet.isChecked = true
            FilterItem.SORT_BY_USING -> binding.rbByUsing.isChecked = true
        }
    }
}
