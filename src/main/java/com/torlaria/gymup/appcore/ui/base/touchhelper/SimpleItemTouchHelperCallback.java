package com.torlaria.gymup.appcore.ui.base.touchhelper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch callback that passes moves and swipes to the adapter and fades rows as they are swiped.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	public static final float ALPHA_FULL = 1.0f;

	private final ItemTouchHelperAdapter mAdapter;

	public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// Drags never start from a long press; they must be started explicitly, for example
		// through OnStartDragListener.
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		// Swipes never start from touch, so the swipe flags below only apply to a swipe started in
		// code.
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Grids can be dragged in all four directions and cannot be swiped. Other layouts drag
		// only up and down and swipe sideways.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final int dragFlags =
					ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			final int swipeFlags = 0;
			return makeMovementFlags(dragFlags, swipeFlags);
		}
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Only items of the same view type trade places, so rows such as hints or FAB spacers
		// never swap with other kinds.
		if (source.getItemViewType() != target.getItemViewType()) {
			return false;
		}
		// The adapter's result is ignored. Returning true tells ItemTouchHelper the move took
		// place.
		mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
	}

	/**
	 * Called by the {@link ItemTouchHelper} when the user interaction with an element is over and it
	 * also completed its animation.
	 * <p>
	 * This is a good place to clear all changes on the View that was done in
	 * {@link ItemTouchHelper.Callback#onSelectedChanged(RecyclerView.ViewHolder, int)},
	 * {@link Callback#onChildDraw(Canvas, RecyclerView,
	 * RecyclerView.ViewHolder, float, float, int, boolean)} or
	 * {@link Callback#onChildDrawOver(Canvas, RecyclerView, RecyclerView.ViewHolder, float, float, int, boolean)}.
	 *
	 * @param recyclerView The RecyclerView which is controlled by the ItemTouchHelper.
	 * @param viewHolder   The View that was interacted by the user.
	 */
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		// Undoes the fade set in onChildDraw so that a recycled view is not left partly
		// transparent.
		viewHolder.itemView.setAlpha(ALPHA_FULL);

		if (viewHolder instanceof ItemTouchHelperViewHolder) {
			ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
			itemViewHolder.onItemClear();
		}
	}

	/**
	 * Called by the {@link ItemTouchHelper} every time it draws an {@link RecyclerView.ViewHolder item} on the
	 * {@param c} for the provided {@param dX} and {@param dY}
	 * information.
	 *
	 * @param c                 The canvas which RecyclerView is drawing its children
	 * @param recyclerView      The RecyclerView to capture info from.
	 * @param viewHolder        info which is currently being interacted by the User or it's
	 *                          in idle state.
	 * @param dX                The amount of horizontal displacement caused by user's action
	 * @param dY                The amount of vertical displacement caused by user's action
	 * @param actionState       The type of interaction on the info. Is either {@link
	 *                          ItemTouchHelper#ACTION_STATE_DRAG} or {@link
	 *                          ItemTouchHelper#ACTION_STATE_SWIPE}.
	 * @param isCurrentlyActive True if this view is currently being controlled by the user or
	 *                          false it's simply animating back to its original state.
	 */
	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
	                        int actionState, boolean isCurrentlyActive) {
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Fade out the view as it is swiped out of the parent's bounds
			final float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	/**
	 * Called by the {@link ItemTouchHelper} when user action state changes.
	 *
	 * @param viewHolder  The new info that is being dragged.
	 * @param actionState One of {@link ItemTouchHelper#ACTION_STATE_IDLE}, {@link
	 *                    ItemTouchHelper#ACTION_STATE_SWIPE} or {@link ItemTouchHelper#ACTION_STATE_DRAG}.
	 */
	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// The idle state is skipped because the holder is reset through clearView instead.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof ItemTouchHelperViewHolder) {
				ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
				itemViewHolder.onItemSelected();
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}
}
