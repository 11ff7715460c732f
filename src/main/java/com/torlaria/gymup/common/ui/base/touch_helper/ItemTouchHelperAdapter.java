package com.torlaria.gymup.common.ui.base.touch_helper;

/**
 * Interface to listen for a move or dismissal event from a {@link androidx.recyclerview.widget.ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Positions are adapter positions; the callback ignores the returned value.
     */
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
