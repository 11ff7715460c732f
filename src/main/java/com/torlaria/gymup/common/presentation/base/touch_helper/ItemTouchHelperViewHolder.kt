/*
 * Callbacks a view holder implements for being selected and for being cleared.
 */
package com.torlaria.gymup.common.presentation.base.touch_helper

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
