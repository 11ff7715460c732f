/*
 * Contract for a view holder to react to being selected and cleared.
 */
package com.torlaria.gymup.appcore.ui.base.touchhelper

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
