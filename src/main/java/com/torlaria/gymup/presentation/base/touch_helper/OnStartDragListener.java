package com.torlaria.gymup.presentation.base.touch_helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag is turned off in the callback, so drags have to be started through this.
 */
public interface OnStartDragListener {
	/**
	 * Called when a info is in need of being dragged to a new info shortly. This will commonly
	 * be in response to a user clicking and holding a touch.
	 *
	 * @param viewHolder The holder for info to be dragged.
	 */
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
