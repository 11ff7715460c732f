/*
 * Compares two snapshots of the adapter's mixed list so DiffUtil can compute row changes. Items of
 * different classes are never treated as the same item. BParams match by id, parameter titles
 * match by their thBParam id, and any other two items of the same class always match. Content
 * checks use equals for BParam and TitleDateItem and report every other pair as unchanged.
 */
package com.torlaria.gymup.bparam.presentation.bparams

import androidx.recyclerview.widget.DiffUtil
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.presentation.bparams.main.TitleBParamItem
import com.torlaria.gymup.feature.bparam.presentation.bparams.main.TitleDateItem

class BParamDiffUtilCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>
) :
    DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem: Any = oldList[oldItemPosition]
        val newItem: Any = newList[newItemPosition]
        // Because the classes must match first, a BParam never pairs with a title row even if
        // their ids are equal.
        return if (oldItem::class != newItem::class) {
            false
        } else {
            if (oldItem is BParam && newItem is BParam) {
                return (oldItem.id == newItem.id)
            }
            if (oldItem is TitleBParamItem && newItem is TitleBParamItem) {
                return (oldItem.thBParam.id == newItem.thBParam.id)
            }
            // For example, any two TitleDateItems count as the same item; a changed date or
            // comment shows up only through areContentsTheSame.
            return true
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem: Any = oldList[oldItemPosition]
        val newItem: Any = newList[newItemPosition]
        if (oldItem is BParam && newItem is BParam) {
            return oldItem == newItem
        }
        if (oldItem is TitleDateItem && newItem is TitleDateItem) {
            return oldItem == newItem
        }
        // Filter, hint and parameter-title rows are never reported as changed, so edits to their
        // fields do not redraw them through this diff.
        return true
    }

}
