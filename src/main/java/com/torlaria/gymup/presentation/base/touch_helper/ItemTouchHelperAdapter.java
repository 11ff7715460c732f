package com.torlaria.gymup.presentation.base.touch_helper;

public interface ItemTouchHelperAdapter {

	/**
	 * Called with adapter positions while one item is dragged over another.
	 */
	boolean onItemMove(int fromPosition, int toPosition);

	void onItemDismiss(int position);
}
