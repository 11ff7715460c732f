/*
 * Shows one list that mixes WorkoutGroup and WorkoutItem entries. getItemViewType maps each
 * entry's class to a ViewType code. onCreateViewHolder then inflates the matching layout and wires
 * its clicks. onBindViewHolder stores the entry in the row's root tag before binding, and the
 * click handlers read it back from there. Group taps go to groupListener and workout taps to
 * workoutListener; if the relevant listener is null, the tap is ignored.
 */
package com.torlaria.gymup.training.presentation.workouts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemTrainingYearmonthBinding
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutGroup
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.training.presentation.workouts.view_holder.WorkoutGroupViewHolder
import com.torlaria.gymup.training.presentation.workouts.view_holder.WorkoutItemViewHolder

class WorkoutsByGroupsAdapter(
    private val workoutRepo: WorkoutRepo
) : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {

    /**
     * These are the codes returned by getItemViewType; onCreateViewHolder accepts only these two.
     */
    object ViewType {
        const val GROUP = 101
        const val GROUP_ITEM = 102
    }

    interface GroupListener {
        fun onGroupClicked(workoutGroup: WorkoutGroup)
        fun onGroupLongClicked(viewForMenu: View, workoutGroup: WorkoutGroup)
    }

    interface WorkoutListener {
        fun onWorkoutClicked(workoutItem: WorkoutItem)
        fun onWorkoutLongClicked(workoutItem: WorkoutItem)
    }

    var groupListener: GroupListener? = null
    var workoutListener: WorkoutListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any code other than GROUP or GROUP_ITEM throws. This includes RecyclerView's default of
        // 0, which getItemViewType returns for entries of any other class.
        return when (viewType) {
            ViewType.GROUP -> {
                val binding = ItemTrainingYearmonthBinding.inflate(
                    inflater,
                    parent,
                    false
                )

                // Listeners are set once per holder and read the bound group from the root tag, so
                // they stay correct when the holder is recycled.
                binding.root.setOnSafeClickListener {
                    groupListener?.onGroupClicked(it.tag as WorkoutGroup)
                }

                // Returning true consumes the long press. tvGroupParam is passed as the view on
                // which the listener can anchor a menu.
                binding.root.setOnLongClickListener {
                    groupListener?.onGroupLongClicked(binding.tvGroupParam, binding.root.tag as WorkoutGroup)
                    true
                }

                WorkoutGroupViewHolder(binding)
            }

            ViewType.GROUP_ITEM -> {
                val binding = ItemWorkoutBinding.inflate(
                    inflater,
                    parent,
                    false
                )

                binding.root.setOnSafeClickListener {
                    workoutListener?.onWorkoutClicked(it.tag as WorkoutItem)
                }

                binding.root.setOnLongClickListener {
                    workoutListener?.onWorkoutLongClicked(it.tag as WorkoutItem)
                    true
                }

                WorkoutItemViewHolder(binding, workoutRepo)
            }
            else -> throw Throwable("View type not matching")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // If the entry and the holder have different classes, the row is left unbound. The holder
        // was created from this entry's view type, so the two normally agree.
        when (item) {
            is WorkoutGroup -> {
                if (holder is WorkoutGroupViewHolder) {
                    holder.binding.root.tag = item
                    holder.bindView(item)
                }
            }
            is WorkoutItem -> {
                if (holder is WorkoutItemViewHolder) {
                    holder.binding.root.tag = item
                    holder.bindView(item)
                }
            }
        }
    }

    /**
     * For example, a WorkoutGroup yields 101 and a WorkoutItem yields 102; any other entry falls
     * back to the default type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is WorkoutGroup -> ViewType.GROUP
            is WorkoutItem -> ViewType.GROUP_ITEM
            else -> super.getItemViewType(position)
        }
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {
        /**
         * A group and a workout never count as the same item, even when their id values are equal.
         * If a position changes from one kind to the other, DiffUtil treats it as a removal plus
         * an insertion. Groups are compared by id and workouts by workout.id.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is WorkoutGroup && newItem is WorkoutGroup) {
                oldItem.id == newItem.id
            } else {
                if (oldItem is WorkoutItem && newItem is WorkoutItem) {
                    oldItem.workout.id == newItem.workout.id
                } else {
                    false
                }
            }
        }

        /**
         * DiffUtil calls this only for pairs that areItemsTheSame matched, so the mixed-class
         * false branch is a fallback. Same-class pairs are compared with equals.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is WorkoutGroup && newItem is WorkoutGroup) {
                oldItem == newItem
            } else {
                if (oldItem is WorkoutItem && newItem is WorkoutItem) {
                    oldItem == newItem
                } else {
                    false
                }
            }
        }
    }
}
