/*
 * Shows DiffSetItem rows in a RecyclerView, diffing list updates by set number and passing row
 * clicks to an optional listener. Click listeners are attached once per view holder in
 * onCreateViewHolder. onBindViewHolder stores the bound item in the row's tag, and each click
 * reads it back, so a click reports the item currently bound to that row.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemDiffSetBinding

class DiffSetsAdapter : ListAdapter<DiffSetItem, DiffSetHolder>(DiffUtilCallback()) {

    /**
     * When null, clicks are ignored. It can be set or replaced at any time, since it is read on
     * each click.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(diffSetItem: DiffSetItem)
        fun onItemLongClick(diffSetItem: DiffSetItem)
        fun onEditClick(diffSetItem: DiffSetItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiffSetHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemDiffSetBinding.inflate(inflater, parent, false)

        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as DiffSetItem)
        }
        binding.root.setOnLongClickListener {
            actionListener?.onItemLongClick(it.tag as DiffSetItem)
            // Returning true consumes the long press, so a normal click does not also fire.
            true
        }
        binding.ibEdit.setOnSafeClickListener {
            // Reads the tag from the root, not the button, because onBindViewHolder sets only the
            // root's tag.
            actionListener?.onEditClick((binding.root.tag as DiffSetItem))
        }

        return DiffSetHolder(binding)
    }

    override fun onBindViewHolder(holder: DiffSetHolder, position: Int) {
        val item = getItem(position)
        // Must be set before any click can happen, because the listeners cast this tag to
        // DiffSetItem.
        holder.binding.root.tag = item
        holder.bindView(item)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<DiffSetItem>() {

        override fun areItemsTheSame(oldItem: DiffSetItem, newItem: DiffSetItem): Boolean {
            // Identity is the set number alone. Two items with the same num count as one row whose
            // contents may have changed.
            return oldItem.diffSet.num == newItem.diffSet.num
        }

        override fun areContentsTheSame(oldItem: DiffSetItem, newItem: DiffSetItem): Boolean {
            // Relies on DiffSetItem equality, so a change in any compared field rebinds the row.
            return oldItem == newItem
        }
    }
}
