/*
 * Shows a workout's exercises in a RecyclerView list and passes taps, long presses, image taps and
 * drag gestures to an optional ActionListener. Holders are built with the repositories and the
 * theme's border settings, and each bind stores the item in the row's root tag so the listeners
 * set once at creation read the current item. Drag reordering goes through onItemMove, which asks
 * WorkoutRepo for the state of the item at the target position and refuses the move onto started
 * or finished exercises.
 */
package com.torlaria.gymup.training.presentation.workout

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperAdapter
import com.torlaria.gymup.databinding.ItemWexerciseBinding
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

/**
 * Adapter related to RV with exercise.
 */
class WExercisesAdapter(
    private val hideImages: Boolean,
    private val workoutRepo: WorkoutRepo,
    private val localeRepo: LocaleRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager
) : ListAdapter<WExerciseItem, WExerciseHolder>(DiffUtilCallback()), ItemTouchHelperAdapter {

    /**
     * Stays null until a host sets it; every callback uses a safe call, so events are dropped
     * while it is unset.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WExerciseHolder {
        val binding = ItemWexerciseBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        @SuppressLint("ClickableViewAccessibility") val holder = WExerciseHolder(
            binding, hideImages, workoutRepo, localeRepo,
            thExerciseRepo, themeManager.getBorderSettings()
        )
        binding.root.setOnSafeClickListener { actionListener?.onItemClick(it.tag as WExerciseItem) }
        binding.root.setOnLongClickListener { actionListener?.onItemLongClick(it.tag as WExerciseItem);true }
        // Only ACTION_DOWN on the handle starts a drag and consumes the event; every other action
        // returns false and is not consumed.
        binding.ivDrag.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                actionListener?.onItemDrag(holder)
                true
            } else false
        }

        return holder
    }

    override fun onBindViewHolder(holder: WExerciseHolder, position: Int) {
        val wEItem = getItem(position)
        // The click listeners from onCreateViewHolder read this tag, so it must be set on each
        // bind or a recycled row would report its previous item.
        holder.binding.root.tag = wEItem
        holder.bindView(wEItem) { thExerciseId ->
            actionListener?.onImageClick(wEItem, thExerciseId)
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // The state checked is that of the item at the target slot, not the dragged one, so
        // dropping onto a finished or running exercise is refused.
        val wExerciseState = workoutRepo.getWExerciseState(currentList[toPosition].wExercise)

        // user can move only positions which "todo"
        if (wExerciseState == WExerciseState.WEXERCISE_FINISHED ||
            wExerciseState == WExerciseState.WEXERCISE_IN_PROCESS ||
            wExerciseState == WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
        ) return false

        // The listener is told first, then the row animates; the call still returns true when this
        // branch is skipped.
        if (toPosition < currentList.size) {
            actionListener?.onItemMoved(fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }

        return true
    }

    /**
     * Swipe dismissal does nothing here.
     */
    override fun onItemDismiss(position: Int) {}

    private class DiffUtilCallback : DiffUtil.ItemCallback<WExerciseItem>() {
        /**
         * Rows match by exercise id, so an edited exercise animates as a change rather than a
         * removal and insert.
         */
        override fun areItemsTheSame(
            oldItem: WExerciseItem, newItem: WExerciseItem
        ): Boolean = oldItem.wExercise.id == newItem.wExercise.id

        override fun areContentsTheSame(
            oldItem: WExerciseItem,
            newItem: WExerciseItem
        ): Boolean = oldItem == newItem
    }

    interface ActionListener {
        fun onItemClick(item: WExerciseItem)
        fun onItemLongClick(item: WExerciseItem)
        fun onImageClick(item: WExerciseItem, thExerciseId: Long)
        fun onItemDrag(viewHolder: WExerciseHolder)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }
}
