/*
 * Sets up an ItemTouchHelper so list items can be dragged to reorder them and, when swiped,
 * dismissed, and passes both events to the adapter given at construction. The helper calls
 * getMovementFlags for the allowed directions, onMove and onSwiped to report changes, and
 * onChildDraw to fade swiped rows. It calls onSelectedChanged and then clearView around each
 * gesture, so holders that implement the view-holder interface can show an active look and then
 * drop it. Long-press dragging is off, so drags must be started by the caller.
 */
package com.torlaria.gymup.common.ui.base.touch_helper;

import android.graphics.Canvas;

import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter;
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every move and dismissal; it is set once and never replaced.
     */
    private final ItemTouchHelperAdapter mAdapter;
    // 1.0f is the fully on state, 0.0f is off state –> Necessary for swipe animation
    public static final float ALPHA_FULL = 1.0f;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;   // we will provide drag upon a specific part of the item
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping by gesture is off, so the swipe flags below only matter for swipes started
        // through ItemTouchHelper.startSwipe.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Grids allow dragging in all four directions and no swipe; any other layout manager drags
        // vertically and swipes sideways.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {    // we can use LinearLayoutManager here
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Refusing a target of another view type keeps items from being swapped with rows of
        // another kind; returning true tells the helper the move happened.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            // Alpha drops linearly with swipe distance: in a row 400 pixels wide, a dX of -100
            // gives 1 - 100/400 = 0.75, and a full-width swipe gives 0.
            viewHolder.itemView.setAlpha(alpha);

            viewHolder.itemView.setTranslationX(dX);

        } else {
                // Drags use the default drawing, which moves the view by dX and dY.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                        isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only holders that implement the view-holder interface get the selected callback;
            // others are left as they are.
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder =
                        (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores full opacity after a swipe fade, since a recycled view would otherwise keep the
        // reduced alpha.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder =
                    (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

}
