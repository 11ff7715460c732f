/*
 * Lists BaseExerciseItem rows in ExerciseHolder views. Each holder's listeners are wired once, and
 * they pass user actions to ActionListener. At click time they read the item from the root view's
 * tag, which onBindViewHolder sets to the bound item. For workout exercises, the bind step builds
 * a sets summary from workoutRepo. A touch on the drag handle starts onItemDrag, and onItemMove
 * reports reorders to the listener and animates them. The diff callback matches rows by the
 * exercise id.
 */
package com.torlaria.gymup.exercise.presentation.superset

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
import com.torlaria.gymup.databinding.ItemExerciseInSupersetBinding
import com.torlaria.gymup.exercise.presentation.BaseExerciseItem
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class ExercisesAdapter(
    private val localeRepo: LocaleRepo,
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager
) : ListAdapter<BaseExerciseItem, ExerciseHolder>(DiffUtilCallback()),
    ItemTouchHelperAdapter {

    /**
     * Nullable, so any event that arrives before a listener is set is dropped.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseHolder {
        val binding = ItemExerciseInSupersetBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        val holder = ExerciseHolder(
            binding,
            localeRepo,
            thExerciseRepo,
            themeManager.borderSettings
        )
        // Listeners are created once per holder and outlive rebinds. The item is therefore read
        // from the tag at event time, not captured here.
        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as BaseExerciseItem)
        }
        binding.root.setOnLongClickListener {
            actionListener?.onItemLongClick(it.tag as BaseExerciseItem)
            true
        }
        binding.ivImage.setOnSafeClickListener {
            actionListener?.onImageClicked(binding.root.tag as BaseExerciseItem)
        }
        // Only ACTION_DOWN is consumed and starts a drag. Every other event returns false, so it
        // passes on.
        binding.ivDrag.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                actionListener?.onItemDrag(holder)
                true
            } else false
        }
        return holder
    }

    override fun onBindViewHolder(holder: ExerciseHolder, position: Int) {
        val item = getItem(position)
        holder.binding.root.tag = item
        // Stays null for items that are not WExercise, which makes the holder hide the sets view.
        var sets: String? = null

        if (item.baseExercise is WExercise) {
            val setsSB = StringBuilder()
            // Set numbers start at 1. With three sets, setNumber takes the values 1, 2 and 3. The
            // parts are joined with no separator added here.
            workoutRepo.getSets(item.baseExercise.id).forEachIndexed { index, set ->
                setsSB.append(
                    workoutRepo.getSetPlainInfo(
                        wSet = set,
                        measureDelimiter = "",
                        setNumber = index + 1
                    )
                )
            }
            sets = setsSB.toString()
        }

        holder.bindView(item, sets)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Moves to NO_POSITION or past the end of the list are ignored, but true is still
        // returned. This method does not reorder currentList itself.
        if (toPosition != RecyclerView.NO_POSITION && toPosition < currentList.size) {
            actionListener?.onItemMoved(fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }
        return true
    }

    /**
     * Swipe dismissal has no effect in this list.
     */
    override fun onItemDismiss(position: Int) {}

    interface ActionListener {
        fun onItemClick(baseExerciseItem: BaseExerciseItem)
        fun onItemLongClick(baseExerciseItem: BaseExerciseItem)
        fun onImageClicked(baseExerciseItem: BaseExerciseItem)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onItemDrag(viewHolder: ExerciseHolder)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<BaseExerciseItem>() {
        override fun areItemsTheSame(
            oldItem: BaseExerciseItem,
            newItem: BaseExerciseItem
        ): Boolean {
            // Only ids are compared, so an Exercise and a WExercise with the same id count as the
            // same item. areContentsTheSame then returns false for that pair, so it is rebound.
            return oldItem.baseExercise.id == newItem.baseExercise.id
        }

        override fun areContentsTheSame(
            oldItem: BaseExerciseItem,
            newItem: BaseExerciseItem
        ): Boolean {
            // When the two items have different exercise subtypes, false is returned, which forces
            // a rebind.
            return when {
                oldItem.baseExercise is Exercise && newItem.baseExercise is Exercise ->
                    oldItem == newItem

                oldItem.baseExercise is WExercise && newItem.baseExercise is WExercise ->
                    oldItem == newItem

                else -> false
            }
        }
    }
}
