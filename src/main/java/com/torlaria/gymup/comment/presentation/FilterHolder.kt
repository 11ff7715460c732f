/*
 * Mirrors a FilterItem in two checkboxes and two sort radio buttons, and shows the exercise-only
 * section only when the item has an exercise id. bindView keeps the item, and with the listener
 * constructor each option click changes that same item in place before handing it to the listener.
 */
package com.torlaria.gymup.comment.presentation

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemCommentFilterBinding
import com.torlaria.gymup.feature.comment.domain.FilterItem

class FilterHolder(val binding: ItemCommentFilterBinding) : RecyclerView.ViewHolder(binding.root) {
    private var filterItem: FilterItem? = null

    /**
     * A row of item_comment_filter for CommentsAdapter: each option changes the bound filter and
     * hands it to [listener].
     */
    constructor(view: View, listener: ActionListener) : this(ItemCommentFilterBinding.bind(view)) {
        // Runs change with the stored item as receiver and then notifies the listener; before the
        // first bindView it does nothing.
        fun changed(change: FilterItem.() -> Unit) {
            val filterItem = filterItem ?: return
            filterItem.change()
            listener.onFilterChanged(filterItem)
        }
        // isChecked is read inside the handler, after the box has already toggled, so the new
        // state is stored.
        binding.cbFavoriteOnly.setOnClickListener { changed { favoriteOnly = binding.cbFavoriteOnly.isChecked } }
        binding.cbThExerciseOnly.setOnClickListener { changed { thExerciseOnly = binding.cbThExerciseOnly.isChecked } }
        binding.rbByAlphabet.setOnClickListener { changed { sortBy = FilterItem.SORT_BY_ALPHABET } }
        binding.rbByUsing.setOnClickListener { changed { sortBy = FilterItem.SORT_BY_USING } }
    }

    interface ActionListener {
        fun onFilterChanged(filterItem: FilterItem)
    }

    fun bindView(filterItem: FilterItem) {
        this.filterItem = filterItem
        binding.cbFavoriteOnly.isChecked = filterItem.favoriteOnly

        binding.cbThExerciseOnly.isChecked = filterItem.thExerciseOnly
        binding.llThExerciseSection.isVisible = filterItem.thExerciseId != null

        // 1 - sort by alphabet, 2 - sort by using
        when (filterItem.sortBy) {
            FilterItem.SORT_BY_ALPHABET -> binding.rbByAlphabet.isChecked = true
            FilterItem.SORT_BY_USING -> binding.rbByUsing.isChecked = true
        }
    }
}
