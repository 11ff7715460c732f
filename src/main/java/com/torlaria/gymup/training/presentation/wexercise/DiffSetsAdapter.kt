/*
 * Shows DiffSetItem rows in a RecyclerView list adapter, and DiffUtil computes the row changes
 * between submitted lists. onBindViewHolder stores each bound item as the tag of its row's root
 * view. The click handlers are wired once in onCreateViewHolder and read that tag at click time.
 * They report row clicks, long clicks and edit-button clicks to the optional actionListener, so a
 * recycled holder always reports its current item.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemDiffSetBinding

class DiffSetsAdapter : ListAdapter<DiffSetItem, DiffSetHolder>(
    DiffUtilCallback()
) {
    /**
     * This is read at click time, so it can be set or replaced after holders exist; while it is
     * null, clicks are dropped.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiffSetHolder {
        return DiffSetHolder(
            binding = ItemDiffSetBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).apply {
                root.setOnSafeClickListener { view ->
                    actionListener?.onItemClick(view.tag as DiffSetItem)
                }
                root.setOnLongClickListener { view ->
                    actionListener?.onItemLongClick(view.tag as DiffSetItem)
                    // Returning true consumes the long press.
                    true
                }
                ibEdit.setOnSafeClickListener {
                    // Reads the root's tag rather than the button's, because onBindViewHolder only
                    // tags the root with the item.
                    actionListener?.onEditClick(root.tag as DiffSetItem)
                }
            }
        )
    }

    override fun onBindViewHolder(holder: DiffSetHolder, position: Int) {
        val item = getItem(position)
        holder.apply {
            binding.root.tag = item
            bindView(item)
        }
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<DiffSetItem>() {
        /**
         * Rows are matched by diffSet.num, so the old and new items with the same num count as one
         * row and are only compared for content changes.
         */
        override fun areItemsTheSame(
            oldItem: DiffSetItem,
            newItem: DiffSetItem
        ): Boolean = oldItem.diffSet.num == newItem.diffSet.num

        override fun areContentsTheSame(
            oldItem: DiffSetItem,
            newItem: DiffSetItem
        ): Boolean = oldItem == newItem
    }

    interface ActionListener {
        fun onItemClick(item: DiffSetItem)
        fun onItemLongClick(item: DiffSetItem)
        fun onEditClick(item: DiffSetItem)
    }
}
