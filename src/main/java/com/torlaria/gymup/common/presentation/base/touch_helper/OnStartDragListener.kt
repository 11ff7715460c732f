package com.torlaria.gymup.common.presentation.base.touch_helper

import androidx.recyclerview.widget.RecyclerView

/**
 * Lets a row ask its host to start dragging that row.
 */
interface OnStartDragListener {
    /**
     * @param viewHolder ViewHolder, который пользователь хочет перетащить
     */
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
