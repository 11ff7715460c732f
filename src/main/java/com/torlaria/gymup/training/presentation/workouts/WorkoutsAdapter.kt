/*
 * Shows a flat list of WorkoutItem rows and diffs each submitted list so that only changed rows
 * rebind. Each view holder gets the shared WorkoutRepo, and a tap reaches actionListener through
 * the item stored in the row's tag.
 */
package com.torlaria.gymup.training.presentation.workouts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.training.presentation.workouts.view_holder.WorkoutItemViewHolder

class WorkoutsAdapter(
    private val workoutRepo: WorkoutRepo
) : ListAdapter<WorkoutItem, WorkoutItemViewHolder>(DiffUtilCallback()) {

    interface ActionListener {
        fun onItemClick(workoutItem: WorkoutItem)
        fun onItemLongClick(workoutItem: WorkoutItem)
    }

    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutItemViewHolder {
        val binding = ItemWorkoutBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        // The listener is attached once per created holder, so it cannot capture an item. It reads
        // the current item from the root's tag instead. A tap while actionListener is null does
        // nothing.
        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as WorkoutItem)
        }

        return WorkoutItemViewHolder(binding, workoutRepo)
    }

    override fun onBindViewHolder(holder: WorkoutItemViewHolder, position: Int) {
        val item = getItem(position)
        // The tag is set on every bind, so a recycled row's click reports the item it now shows.
        holder.binding.root.tag = item
        holder.bindView(item)
    }

    /**
     * Rows match by workout id, so an edited workout shows as a change rather than a remove plus
     * insert. Contents are compared with WorkoutItem equality.
     */
    private class DiffUtilCallback : DiffUtil.ItemCallback<WorkoutItem>() {
        override fun areItemsTheSame(oldItem: WorkoutItem, newItem: WorkoutItem): Boolean =
            oldItem.workout.id == newItem.workout.id

        override fun areContentsTheSame(oldItem: WorkoutItem, newItem: WorkoutItem): Boolean =
            oldItem == newItem
    }
}
