/*
 * Contract for reacting to an item moving between positions or being dismissed.
 */
package com.torlaria.gymup.appcore.ui.base.touchhelper

interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int)
}
