/*
 * Fills the empty-result row of the exercise list, choosing one of three messages from the
 * NotFound flags and deciding whether the add button shows.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemNoThexercisesBinding
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.NotFound

class NotFoundViewHolder(private val binding: ItemNoThexercisesBinding) :
    RecyclerView.ViewHolder(binding.root) {
    private val context: Context = binding.root.context

    fun bindView(notFound: NotFound) {
        // Branch order matters: filterApplied wins even when a suggested name exists, so with a
        // filter on and "Squat" suggested, only the reset-filter hint shows and the add button
        // stays hidden.
        when {
            notFound.filterApplied -> {
                binding.tvNotFoundMsg.text = context.getString(R.string.thExercises_notFoundTryResetFilter_hint)
                binding.btAdd.visibility = View.GONE
            }

            notFound.suggestedNameForAdding != null -> {
                binding.tvNotFoundMsg.text = context.getString(R.string.thExercises_notFoundAddIt_hint)
                binding.btAdd.text = context.getString(R.string.thExercises_addToHandbook_action, notFound.suggestedNameForAdding)
                binding.btAdd.visibility = View.VISIBLE
            }

            else -> {
                // Fallback when no filter is applied and no name is suggested.
                binding.tvNotFoundMsg.text = context.getString(R.string.error_notFound)
                binding.btAdd.visibility = View.GONE
            }
        }
    }
}
