/*
 * Shows a flat list of workouts in a RecyclerView and diffs each submitted list by workout id and
 * by equality. Each created row gets a click handler that reads the bound item back from the root
 * view's tag. Binding writes that tag before handing the item to the view holder, so a recycled
 * row reports the item it currently shows.
 */
package com.torlaria.gymup.feature.training.presentation.workouts

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.feature.training.presentation.workouts.viewholder.WorkoutItemViewHolder

class WorkoutsAdapter(
    private val workoutRepo: WorkoutRepo,
    private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase
) : ListAdapter<WorkoutItem, WorkoutItemViewHolder>(DiffUtilCallback()) {

    /**
     * Receives row clicks; while it is null, clicks are ignored.
     */
    var actionListener: ActionListener? = null

    /**
     * Rows with the same workout id count as one item that may have moved or changed, and they are
     * redrawn only when the two items are not equal.
     */
    private class DiffUtilCallback : DiffUtil.ItemCallback<WorkoutItem>() {
        override fun areItemsTheSame(oldItem: WorkoutItem, newItem: WorkoutItem): Boolean {
            return oldItem.workout.id == newItem.workout.id
        }

        override fun areContentsTheSame(oldItem: WorkoutItem, newItem: WorkoutItem): Boolean {
            return oldItem == newItem
        }
    }

    interface ActionListener {
        fun onItemClick(workoutItem: WorkoutItem)
        fun onItemLongClick(workoutItem: WorkoutItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutItemViewHolder {
        val itemView = ItemWorkoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        itemView.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as WorkoutItem)
        }
        return WorkoutItemViewHolder(itemView, workoutRepo, getWorkoutStatLineUseCase)
    }

    override fun onBindViewHolder(holder: WorkoutItemViewHolder, position: Int) {
        getItem(position).let { item ->
            holder.binding.root.tag = item
            holder.bindView(item)
        }
    }
}
