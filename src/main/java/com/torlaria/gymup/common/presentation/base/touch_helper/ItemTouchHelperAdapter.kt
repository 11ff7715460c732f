/*
 * Callbacks for moving an item between two positions and for dismissing one.
 */
package com.torlaria.gymup.common.presentation.base.touch_helper

interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int)
}
