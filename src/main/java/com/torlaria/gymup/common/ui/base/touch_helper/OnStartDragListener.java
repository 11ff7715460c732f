package com.torlaria.gymup.common.ui.base.touch_helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {
    /**
     * Drags must start through this, since long-press dragging is disabled.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
