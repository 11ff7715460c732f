/*
 * Feeds ExerciseHolder rows from a list of BaseExerciseItem and forwards row events to an
 * ActionListener. Each bind stores the item in the row's root tag. The click handlers, created
 * once per holder, read that tag at event time, so they always act on the item bound most
 * recently. For workout exercises (WExercise), bind also builds the sets text from SetRepo.
 * Touching the drag handle asks the listener to start a drag, and moves are reported to the
 * listener before the row is moved on screen.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemExerciseInSupersetBinding
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.presentation.BaseExerciseItem
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.usecase.GetSetPlainInfoUseCase

class ExercisesAdapter(
    private val localeManager: LocaleManager,
    private val setRepo: SetRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager,
    private val getSetPlainInfoUseCase: GetSetPlainInfoUseCase,
    private val entityResHelper: EntityResHelper,
) : ListAdapter<BaseExerciseItem, ExerciseHolder>(DiffUtilCallback()), ItemTouchHelperAdapter {

    /**
     * Nullable; while it is unset, every click, drag and move event is silently dropped.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseHolder {
        val binding = ItemExerciseInSupersetBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ExerciseHolder(
            binding = binding,
            thExerciseRepo = thExerciseRepo,
            borderSettings = themeManager.borderSettings,
            entityResHelper = entityResHelper
        ).apply {
            // The cast relies on onBindViewHolder having set the tag before any click can happen.
            binding.root.setOnSafeClickListener {
                actionListener?.onItemClick(it.tag as BaseExerciseItem)
            }
            binding.root.setOnLongClickListener {
                actionListener?.onItemLongClick(it.tag as BaseExerciseItem)
                // Returning true marks the long press as handled.
                true
            }
            // The image view has no tag of its own, so the item is read from the root view.
            binding.ivImage.setOnSafeClickListener {
                actionListener?.onImageClicked(binding.root.tag as BaseExerciseItem)
            }
            // Only ACTION_DOWN on the handle starts a drag and is consumed; every other event
            // returns false and passes through.
            binding.ivDrag.setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    actionListener?.onItemDrag(this)
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ExerciseHolder, position: Int) {
        val item = getItem(position)
        holder.binding.root.tag = item

        var setsStr: String? = null
        // Only WExercise items get sets text; other items pass null, so their sets line is hidden.
        if (item.baseExercise is WExercise) {
            val wExerciseId = item.baseExercise.id
            // Sets are numbered from 1 (index 0 becomes set 1) and concatenated with no separator,
            // so any spacing must come from the use case's output.
            setsStr = setRepo.getSets(wExerciseId)
                .mapIndexed { index, set -> getSetPlainInfoUseCase(set, "", index + 1) }
                .joinToString("")
        }
        holder.bindView(
            baseExerciseItem = item,
            setsStr = setsStr
        )
    }

    // Interface ItemTouchHelperAdapter methods --------------------------------

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // A target of -1 or past the end is ignored, yet true is still returned.
        if (toPosition == -1 || toPosition >= currentList.size)
            return true

        // The listener is told first; notifyItemMoved only shifts the displayed row and leaves
        // currentList unchanged.
        actionListener?.onItemMoved(fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Swipe-to-dismiss has no effect.
     */
    override fun onItemDismiss(position: Int) {
        // noop
    }

    // Interfaces --------------------------------------------------------------

    interface ActionListener {
        fun onItemClick(baseExerciseItem: BaseExerciseItem)
        fun onItemLongClick(baseExerciseItem: BaseExerciseItem)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onItemDrag(viewHolder: ExerciseHolder)
        fun onImageClicked(baseExerciseItem: BaseExerciseItem)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<BaseExerciseItem>() {
        /**
         * Rows are matched by the underlying exercise id.
         */
        override fun areItemsTheSame(
            oldItem: BaseExerciseItem,
            newItem: BaseExerciseItem
        ) = oldItem.baseExercise.id == newItem.baseExercise.id

        override fun areContentsTheSame(
            oldItem: BaseExerciseItem,
            newItem: BaseExerciseItem
        ): Boolean {
            // Contents count as equal only when both items have the same subtype and compare
            // equal. Mixed subtypes, or any other subtype, always return false, so the row is
            // rebound.
            if (oldItem.baseExercise is Exercise && newItem.baseExercise is Exercise) {
                return oldItem == newItem
            } else if (oldItem.baseExercise is WExercise && newItem.baseExercise is WExercise) {
                return oldItem == newItem
            }
            return false
        }
    }
}
