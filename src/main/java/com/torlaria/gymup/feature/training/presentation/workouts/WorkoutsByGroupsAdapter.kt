/*
 * Shows group header rows and workouts mixed in one RecyclerView list typed as Any.
 * getItemViewType maps each element's class to a view type, and onCreateViewHolder inflates the
 * matching layout and wires its click handlers. onBindViewHolder stores the element in the row's
 * root tag before binding, and the handlers read it back from there. Group clicks and workout
 * clicks go to two separate optional listeners.
 */
package com.torlaria.gymup.feature.training.presentation.workouts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemTrainingYearmonthBinding
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutGroup
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.feature.training.presentation.workouts.viewholder.WorkoutGroupViewHolder
import com.torlaria.gymup.feature.training.presentation.workouts.viewholder.WorkoutItemViewHolder

class WorkoutsByGroupsAdapter(
    private val workoutRepo: WorkoutRepo,
    private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase
) : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {

    /**
     * View type codes for the two row kinds; both differ from 0, which getItemViewType falls back
     * to for any other element.
     */
    object ViewType {
        const val GROUP = 101
        const val GROUP_ITEM = 102
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {
        /**
         * Groups match by group id and workouts by workout id. A group compared with a workout, or
         * any other pairing, is never the same item, so DiffUtil treats a row that changes kind as
         * a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is WorkoutGroup && newItem is WorkoutGroup) {
                oldItem.id == newItem.id
            } else {
                oldItem is WorkoutItem && newItem is WorkoutItem
                        && oldItem.workout.id == newItem.workout.id
            }
        }

        /**
         * Contents are compared with equals only between elements of the same kind; mixed kinds
         * return false.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is WorkoutGroup && newItem is WorkoutGroup) {
                oldItem == newItem
            } else if (oldItem is WorkoutItem && newItem is WorkoutItem) {
                oldItem == newItem
            } else {
                false
            }
        }
    }

    /**
     * Optional receivers for row clicks; a null listener means clicks on that row kind do nothing.
     */
    var groupListener: GroupListener? = null
    var workoutListener: WorkoutListener? = null

    interface GroupListener {
        fun onGroupClicked(workoutGroup: WorkoutGroup)
        fun onGroupLongClicked(viewForMenu: View, workoutGroup: WorkoutGroup)
    }

    interface WorkoutListener {
        fun onWorkoutClicked(workoutItem: WorkoutItem)
        fun onWorkoutLongClicked(workoutItem: WorkoutItem)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Only the two codes from ViewType are accepted here; any other value, including the 0
        // fallback, ends in a thrown Throwable.
        return when (viewType) {
            ViewType.GROUP -> {
                val itemView = ItemTrainingYearmonthBinding.inflate(inflater, parent, false)
                itemView.root.setOnSafeClickListener {
                    groupListener?.onGroupClicked(it.tag as WorkoutGroup)
                }
                // Passes the group parameter text view as the anchor for a menu and returns true
                // to consume the long click, so no regular click follows it.
                itemView.root.setOnLongClickListener {
                    groupListener?.onGroupLongClicked(itemView.tvGroupParam, itemView.root.tag as WorkoutGroup)
                    true
                }
                WorkoutGroupViewHolder(itemView)
            }
            ViewType.GROUP_ITEM -> {
                val itemView = ItemWorkoutBinding.inflate(inflater, parent, false)
                itemView.root.setOnSafeClickListener {
                    workoutListener?.onWorkoutClicked(it.tag as WorkoutItem)
                }
                itemView.root.setOnLongClickListener {
                    workoutListener?.onWorkoutLongClicked(it.tag as WorkoutItem)
                    true
                }
                WorkoutItemViewHolder(itemView, workoutRepo, getWorkoutStatLineUseCase)
            }
            else -> throw Throwable("View type not matching")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the holder has the wrong class for the element, the safe casts skip it and the row
        // stays unbound.
        getItem(position).let { item ->
            when (item) {
                is WorkoutGroup -> {
                    (holder as? WorkoutGroupViewHolder)?.let {
                        it.binding.root.tag = item
                        it.bindView(item)
                    }
                }
                is WorkoutItem -> {
                    (holder as? WorkoutItemViewHolder)?.let {
                        it.binding.root.tag = item
                        it.bindView(item)
                    }
                }
            }
        }
    }

    /**
     * An element that is neither a group nor a workout gets the adapter default of 0, which
     * onCreateViewHolder rejects.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is WorkoutGroup -> ViewType.GROUP
            is WorkoutItem -> ViewType.GROUP_ITEM
            else -> super.getItemViewType(position)
        }
    }
}
