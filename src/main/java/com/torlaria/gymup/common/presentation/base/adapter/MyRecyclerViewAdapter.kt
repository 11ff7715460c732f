/*
 * Base RecyclerView adapter that tracks multi-selection over a list of Combinable rows. Only items
 * that are also MyEntity can be selected, and the flag lives on the item itself while the adapter
 * keeps a running count. View types come from each item's getItemType, and subclasses create and
 * bind the holders.
 */
package com.torlaria.gymup.common.presentation.base.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.common.domain.MyEntity
import com.torlaria.gymup.common.presentation.base.list_common.Combinable

abstract class MyRecyclerViewAdapter<V>(
    protected var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Combinable> = ArrayList()
        protected set
    var selectedItemCount = 0
        private set

    /**
     * Toggle the selection state of an item.
     *
     * @param pos Position of the item to toggle the selection state
     */
    fun toggleSelection(pos: Int) {
        val item = items[pos]
        // Rows that are not MyEntity, such as titles or hints, are skipped, so neither the count
        // nor a redraw changes for them.
        if (item is MyEntity) {
            if (item.selected) {
                item.selected = false
                selectedItemCount--
            } else {
                item.selected = true
                selectedItemCount++
            }
            notifyItemChanged(pos)
        }
    }

    fun clearSelections() {
        for ((i, item) in items.withIndex()) {
            if (item is MyEntity) {
                if (item.selected) {
                    toggleSelection(i)
                }
            }
        }
        selectedItemCount = 0
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].getItemType()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * No notify call is made here, so the caller must refresh the view. The count restarts at zero
     * whatever selected flags the new items already carry.
     */
    fun setItemsNoNotify(itemList: List<Combinable>) {
        items = itemList
        selectedItemCount = 0
    }

    fun getSelectedItems(): List<Combinable> {
        val list: MutableList<Combinable> = ArrayList()
        for (item in items) {
            if (item is MyEntity) {
                if (item.selected) {
                    list.add(item)
                }
            }
        }
        return list
    }

}
