package com.torlaria.gymup.core.ui.base.touchhelper

/**
 * Interface to notify an item ViewHolder of relevant callbacks from [ItemTouchHelper.Callback].
 */
interface ItemTouchHelperAdapter {
    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and **not** at the end of a "drop" event.<br></br>
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * Called when an item has been dismissed by a swipe.<br></br>
     * @param position The position of the item dismissed.
     */
    fun onItemDismiss(position: Int)
}
