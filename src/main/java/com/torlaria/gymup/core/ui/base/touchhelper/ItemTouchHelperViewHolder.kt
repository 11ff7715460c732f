package com.torlaria.gymup.core.ui.base.touchhelper

/**
 * Interface which should be implemented by [RecyclerView.ViewHolder] subclasses that
 * can receive touch events from the helper
 */
interface ItemTouchHelperViewHolder {
    /**
     * Called when the [ItemTouchHelper] first registers an item as being moved or
     * swiped.
     */
    fun onItemSelected()

    /**
     * Called when the [ItemTouchHelper] has completed the move or swipe, and the active
     * item state should be cleared.
     */
    fun onItemClear()
}
