/*
 * Lets RecyclerView's DiffUtil compare two snapshots of a mixed comment list. Items of different
 * runtime classes never match. Comments are matched by their text, and their contents by equality.
 * Filter items compare by equality, and any other same-class pair counts as the same item with
 * unchanged content.
 */
package com.torlaria.gymup.comment.presentation

import androidx.recyclerview.widget.DiffUtil
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.FilterItem

class CommentDiffUtilCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // A FilterItem at the old position and a Comment at the new one are reported as different
        // items, so DiffUtil removes one row and inserts another instead of rebinding.
        if (oldItem::class.java != newItem::class.java) return false
        return when {
            oldItem is Comment && newItem is Comment -> {
                // Two comments with identical text count as the same item even if other fields
                // differ, and areContentsTheSame then decides whether the row is rebound.
                oldItem.text == newItem.text
            }
            else -> true
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // DiffUtil only calls this after areItemsTheSame returned true, so both items here share a
        // class.
        return when {
            oldItem is Comment && newItem is Comment -> oldItem == newItem
            oldItem is FilterItem && newItem is FilterItem -> oldItem == newItem
            else -> true
        }
    }
}
