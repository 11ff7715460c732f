/*
 * Shows a flat list of exercise rows in a RecyclerView. Each view holder wires its click handlers
 * when it is created, and those handlers read the current item back from the root view's tag.
 * onBindViewHolder sets that tag on every bind. Before binding, it fills in the item's main info
 * and thumbnail from the repository once. DiffUtil matches rows by exercise id and rebinds a row
 * when the items are unequal.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.databinding.ItemThexerciseBinding
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.ThExerciseItem
import com.torlaria.gymup.th_exercise.presentation.thexercises.view_holder.ThExerciseItemViewHolder

class ThExercisesAdapter(
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager
) :
    ListAdapter<ThExerciseItem, ThExerciseItemViewHolder>(DiffUtilCallback()) {
    var actionListener: ActionListener? = null

    /**
     * Listeners are wired once per holder. actionListener is read at click time, so it can be
     * assigned or replaced after holders exist, and a null listener makes clicks do nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThExerciseItemViewHolder {
        val binding = ItemThexerciseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnSafeClickListener {
            actionListener?.onClicked(it.tag as ThExerciseItem)
        }
        binding.ibInfo.setOnSafeClickListener {
            // The info button has no tag of its own, so it takes the item from the root view's
            // tag.
            actionListener?.onInfoClicked(binding.root.tag as ThExerciseItem)
        }
        return ThExerciseItemViewHolder(binding, themeManager.borderSettings)
    }

    override fun onBindViewHolder(holder: ThExerciseItemViewHolder, position: Int) {
        val data = getItem(position)
        // The tag must be set on every bind, because recycled holders would otherwise report the
        // item they previously showed.
        holder.binding.root.tag = data

        // mainInfo works as a cache stored on the list item itself. Only the first bind of an item
        // object queries the repository. A new item object for the same exercise loads again.
        if (data.mainInfo == null) {
            data.mainInfo = thExerciseRepo.getMainInfo(data.thExercise)
            data.thumb = thExerciseRepo.getBestThumb(data.thExercise)
        }

        holder.bindView(data)
    }


    interface ActionListener {
        fun onClicked(thExerciseItem: ThExerciseItem)
        fun onInfoClicked(thExerciseItem: ThExerciseItem)
    }


    private class DiffUtilCallback : DiffUtil.ItemCallback<ThExerciseItem>() {
        override fun areItemsTheSame(
            oldItem: ThExerciseItem,
            newItem: ThExerciseItem
        ): Boolean = oldItem.thExercise.id == newItem.thExercise.id

        override fun areContentsTheSame(
            oldItem: ThExerciseItem,
            newItem: ThExerciseItem
        ): Boolean = oldItem == newItem
    }
}
