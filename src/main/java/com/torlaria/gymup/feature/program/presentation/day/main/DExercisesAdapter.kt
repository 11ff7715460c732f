/*
 * Shows a list of exercise rows and passes user actions on them to an ActionListener. Holders are
 * created once with click, long-click and drag-handle listeners; each later bind stores the
 * current ExerciseItem in the row's tag, so those listeners always act on the item now shown.
 * DiffUtilCallback matches rows by exercise id when a new list is submitted. Drag moves are
 * reported to the listener and animated, but the adapter's own list is not reordered here.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemExerciseBinding
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

class DExercisesAdapter(
    private val dExerciseRepo: DExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager,
    private val entityResHelper: EntityResHelper
) :
    ListAdapter<ExerciseItem, DExerciseHolder>(DiffUtilCallback()),
    ItemTouchHelperAdapter {

    /**
     * Every callback is skipped while this is null, so actions are ignored until a listener is
     * set.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(exerciseItem: ExerciseItem)
        fun onItemLongClick(exerciseItem: ExerciseItem)
        fun onImageClick(exerciseItem: ExerciseItem, thExerciseId: Long)
        fun onItemDrag(viewHolder: DExerciseHolder)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DExerciseHolder {
        val binding = ItemExerciseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val holder =
            DExerciseHolder(
                binding = binding,
                dExerciseRepo = dExerciseRepo,
                thExerciseRepo = thExerciseRepo,
                borderSettings = themeManager.borderSettings,
                entityResHelper = entityResHelper
            )
        // These listeners are attached once per holder and read the item from the view tag instead
        // of capturing one, so a recycled holder reports the item it shows now.
        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as ExerciseItem)
        }
        binding.root.setOnLongClickListener {
            actionListener?.onItemLongClick(it.tag as ExerciseItem); true
        }
        // Only ACTION_DOWN on the drag handle is consumed, which starts the drag; other events
        // return false and pass on.
        binding.ivDrag.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                actionListener?.onItemDrag(holder)
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
        return holder
    }

    override fun onBindViewHolder(holder: DExerciseHolder, position: Int) {
        val item = getItem(position)
        // The tag must be set here, because the click listeners from onCreateViewHolder read it.
        holder.binding.root.tag = item
        holder.bindView(item) { thExerciseId ->
            actionListener?.onImageClick(exerciseItem = item, thExerciseId = thExerciseId)
        }
    }

    override fun onItemDismiss(position: Int) {
        //do nothing
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Drops targets outside the list. With 3 items, toPosition 3 is ignored, while 0 to 2 are
        // reported and animated.
        if (toPosition != RecyclerView.NO_POSITION && toPosition < currentList.size) {
            actionListener?.onItemMoved(fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }
        // Returns true even when the move was ignored.
        return true
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ExerciseItem>() {
        override fun areItemsTheSame(
            oldItem: ExerciseItem,
            newItem: ExerciseItem
        ): Boolean {
            // Rows are the same entry when their exercise ids match, so an edited exercise is
            // updated in place rather than removed and inserted.
            return oldItem.exercise.id == newItem.exercise.id
        }

        override fun areContentsTheSame(
            oldItem: ExerciseItem,
            newItem: ExerciseItem
        ): Boolean {
            // Uses the equality that ExerciseItem defines to decide whether the row needs
            // rebinding.
            return oldItem == newItem
        }

    }
}
