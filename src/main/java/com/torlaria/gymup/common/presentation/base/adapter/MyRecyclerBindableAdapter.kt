/*
 * Keeps a mutable item list and a set of selected positions for a RecyclerView adapter, and tells
 * the view about each insert, move and selection change. Drag moves from the touch helper come in
 * through onItemMove and reorder the list in place. Selection is keyed by adapter position, not by
 * item, so moves and inserts leave the selected positions unchanged.
 */
package com.torlaria.gymup.common.presentation.base.adapter

import android.util.SparseBooleanArray

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter

abstract class MyRecyclerBindableAdapter<T, VH : RecyclerView.ViewHolder?>
    : RecyclerView.Adapter<VH>(), ItemTouchHelperAdapter {

    /**
     * Replaced as a whole by setItemsNoNotify, so never keep a reference to it across that call.
     */
    var items: ArrayList<T> = ArrayList()
    /**
     * Keys are adapter positions, and a key exists only while that position is selected, because a
     * toggle deletes the key rather than storing false, so size() is the selected count.
     */
    protected var selectedItems2 = SparseBooleanArray()

    private fun moveChildTo(fromPosition: Int, toPosition: Int) {
        // Only toPosition is range-checked; e.g. moving 0 to 2 in [a,b,c] removes a to give [b,c],
        // then inserts at 2 to give [b,c,a].
        if (toPosition != RecyclerView.NO_POSITION && toPosition < getItems_2().size) {
            val item = items.removeAt(fromPosition)
            items.add(toPosition, item)
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    open fun getItem(position: Int): T {
        return items[position]
    }

    fun setItemsNoNotify(itemList: List<T>) {
        // The cast throws at runtime unless the list is an ArrayList; the caller's list becomes
        // the adapter's list and no notify is sent, so the caller must refresh the view.
        items = itemList as ArrayList<T>
    }

    open fun add(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    open fun addAll(items: List<T>) {
        // Taken before addAll, so the notified range starts at the old size; e.g. 3 existing plus
        // 2 new notifies positions 3 and 4.
        val index = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(index, items.size)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // selection - - -
    fun toggleSelection(pos: Int) {
        if (selectedItems2[pos, false]) {
            selectedItems2.delete(pos)
        } else {
            selectedItems2.put(pos, true)
        }
        notifyItemChanged(pos)
    }

    fun clearSelections() {
        selectedItems2.clear()
        // Refreshes everything because any row may have shown as selected.
        notifyDataSetChanged()
    }

    fun clearSelectionsWithoutNotifying() {
        selectedItems2.clear()
    }

    fun getSelectedItemCount(): Int {
        return selectedItems2.size()
    }

    fun getSelectedItems(): List<Int> {
        val items: MutableList<Int> = ArrayList()
        // SparseBooleanArray keeps keys in ascending order, so the returned positions are sorted.
        for (i in 0 until selectedItems2.size()) {
            items.add(selectedItems2.keyAt(i))
        }
        return items
    }

    fun getItems_2(): List<T> {
        return items
    }

    fun getRealSelectedItems(): List<T> {
        return getSelectedItems().map {
            // Goes through the overridable getItem, so subclasses decide what each position maps
            // to.
            getItem(it)
        }
    }

    // ItemTouchHelperAdapter - - -
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        moveChildTo(fromPosition, toPosition)
        // Reports the move as handled even when the guard in moveChildTo skipped it.
        return true
    }

    override fun onItemDismiss(position: Int) {}
}
