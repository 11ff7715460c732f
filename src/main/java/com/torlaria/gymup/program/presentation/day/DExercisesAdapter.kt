/*
 * Shows ExerciseItem rows in a RecyclerView and diffs submitted lists by exercise id and by item
 * equality. Click, long click, drag-handle and image taps are wired in onCreateViewHolder and
 * passed on to actionListener. Each bind stores its item in the row's root tag, so the handlers
 * read the item now shown in the row. Drag moves go to the listener through onItemMove, and
 * notifyItemMoved shows them.
 */
package com.torlaria.gymup.program.presentation.day

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperAdapter
import com.torlaria.gymup.databinding.ItemExerciseBinding
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo

class DExercisesAdapter(
    private val programRepo: ProgramRepo,
    private val localeRepo: LocaleRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager
) : ListAdapter<ExerciseItem, DExerciseHolder>(DiffUtilCallback()),
    ItemTouchHelperAdapter {
    /**
     * Nullable: while it is unset, row clicks, drags, moves and image taps reach no one.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DExerciseHolder {
        val binding: ItemExerciseBinding = ItemExerciseBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Border settings are read here, when each holder is created, and not on each bind.
        val holder = DExerciseHolder(binding, programRepo, localeRepo, thExerciseRepo, themeManager.getBorderSettings())

        // The item comes from the tag set in onBindViewHolder, so a recycled row reports its
        // current item.
        binding.root.setOnSafeClickListener { view ->
            actionListener?.onItemClick(view.tag as ExerciseItem)
        }
        binding.root.setOnLongClickListener {
            actionListener?.onItemLongClick(it.tag as ExerciseItem)
            // Returning true consumes the long click.
            true
        }
        // Only ACTION_DOWN starts a drag and is consumed. Every other event returns false and goes
        // on to normal handling.
        binding.ivDrag.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                actionListener?.onItemDrag(holder)
                true
            } else {
                false
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: DExerciseHolder, position: Int) {
        val item = getItem(position)
        // This must be set on every bind, because the click listeners cast this tag to
        // ExerciseItem.
        holder.binding.root.tag = item

        // The image callback captures this bind's item and pairs it with the id the holder passes
        // in.
        holder.bindView(item) { thExerciseId -> actionListener?.onImageClick(item, thExerciseId) }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Skips NO_POSITION and targets past the end. With 3 items, a toPosition of 3 is ignored.
        // The method returns true even when it skips the move.
        if (toPosition != RecyclerView.NO_POSITION && toPosition < currentList.size) {
            actionListener?.onItemMoved(fromPosition, toPosition)
            // This only animates the row. currentList itself is not reordered here.
            notifyItemMoved(fromPosition, toPosition)
        }
        return true
    }

    /**
     * A swipe dismiss does nothing.
     */
    override fun onItemDismiss(position: Int) {}

    private class DiffUtilCallback : DiffUtil.ItemCallback<ExerciseItem>() {
        override fun areItemsTheSame(oldItem: ExerciseItem, newItem: ExerciseItem): Boolean {
            // Rows are matched by exercise id, so an exercise whose fields change keeps its row
            // and is rebound.
            return oldItem.exercise.id == newItem.exercise.id
        }

        override fun areContentsTheSame(oldItem: ExerciseItem, newItem: ExerciseItem): Boolean {
            // Data-class equality, so a change to selected or to the exercise causes a rebind.
            return oldItem == newItem
        }
    }

    interface ActionListener {
        fun onItemClick(exerciseItem: ExerciseItem)
        fun onItemLongClick(exerciseItem: ExerciseItem)
        fun onImageClick(exerciseItem: ExerciseItem, thExerciseId: Long)
        fun onItemDrag(viewHolder: DExerciseHolder)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }
}
