/*
 * Shows a flat list of th.exercise items, loading each item's main info and thumbnail from the
 * repo the first time it is bound, and reports taps through an optional listener. ListAdapter
 * compares submitted lists with DiffUtilCallback, matching rows by exercise id. Click handlers are
 * attached once per created holder and read the current item from the root view's tag, which
 * onBindViewHolder sets on every bind.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemThexerciseBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder.ThExerciseItemViewHolder

/**
 * A view adapter for list of th.exercise (in flat list).
 */
class ThExercisesAdapter(
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager
) : ListAdapter<ThExerciseItem, ThExerciseItemViewHolder>(DiffUtilCallback()) {
    /**
     * Set by the owner; while it is null, taps on rows and info buttons are ignored.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThExerciseItemViewHolder {
        val binding = ItemThexerciseBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        binding.root.setOnSafeClickListener {
            actionListener?.onClicked(it.tag as ThExerciseItem)
        }
        binding.ibInfo.setOnSafeClickListener {
            // The info button has no tag of its own, so it reads the item from the row's root
            // view.
            actionListener?.onInfoClicked(binding.root.tag as ThExerciseItem)
        }
        return ThExerciseItemViewHolder(binding, themeManager.borderSettings)
    }

    override fun onBindViewHolder(holder: ThExerciseItemViewHolder, position: Int) {
        val thExerciseItem = getItem(position)
        // Holders are recycled, so the tag is rewritten on every bind to keep the click handlers
        // pointing at the item now shown.
        holder.binding.root.tag = thExerciseItem
        // The repo results are stored on the item itself, so they are loaded synchronously only on
        // the first bind of that item object and reused on later binds.
        if (thExerciseItem.mainInfo == null) {
            // preload main info and thumb
            thExerciseItem.mainInfo = thExerciseRepo.getMainInfo(thExercise = thExerciseItem.thExercise)
            thExerciseItem.thumb = thExerciseRepo.getBestThumb(thExercise = thExerciseItem.thExercise)
        }
        holder.bindView(thExerciseItem = thExerciseItem)
    }

    interface ActionListener {
        fun onClicked(thExerciseItem: ThExerciseItem)
        fun onInfoClicked(thExerciseItem: ThExerciseItem)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ThExerciseItem>() {
        override fun areItemsTheSame(oldItem: ThExerciseItem, newItem: ThExerciseItem): Boolean {
            // Rows are matched by exercise id, so an exercise that changes position is treated as
            // a move rather than a removal plus an insertion.
            return oldItem.thExercise.id == newItem.thExercise.id
        }

        override fun areContentsTheSame(oldItem: ThExerciseItem, newItem: ThExerciseItem): Boolean {
            // Whether a matched row is redrawn depends on ThExerciseItem's equals.
            return oldItem == newItem
        }
    }
}
