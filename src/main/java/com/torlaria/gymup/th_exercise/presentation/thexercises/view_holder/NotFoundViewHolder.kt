/*
 * Fills the placeholder row shown when no exercises are found, choosing one of three messages;
 * only when no filter is applied and a suggested name exists does it show an add button labelled
 * with that name.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises.view_holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemNoThexercisesBinding
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.NotFound

class NotFoundViewHolder(
    private val binding: ItemNoThexercisesBinding
) : RecyclerView.ViewHolder(binding.root) {
    private val context: Context = binding.root.context

    fun bindView(notFound: NotFound) {
        with(binding) {
            // The filter check comes first, so any suggested name is ignored while a filter is
            // applied.
            if (notFound.filterApplied) {
                tvNotFoundMsg.text = context.getString(R.string.thExercises_notFoundTryResetFilter_hint)
                btAdd.visibility = View.GONE
            } else if (notFound.suggestedNameForAdding != null) {
                tvNotFoundMsg.text = context.getString(R.string.thExercises_notFoundAddIt_hint)
                // The suggested name is substituted into the button label's format string.
                btAdd.text = context.getString(R.string.thExercises_addToHandbook_action, notFound.suggestedNameForAdding)
                btAdd.visibility = View.VISIBLE
            } else {
                tvNotFoundMsg.text = context.getString(R.string.error_notFound)
                btAdd.visibility = View.GONE
            }
        }
    }

}
