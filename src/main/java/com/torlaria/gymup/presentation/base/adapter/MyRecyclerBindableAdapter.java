/*
 * Implements the RecyclerView plumbing once, so a subclass supplies only the layout, the holder
 * and the binding. mItems is the single source for the row count and for lookups. mSelectedItems
 * holds only the positions that are selected, so its size equals the selection count. Because
 * selection is keyed by position, every reorder must remap it, which onItemMove does, and
 * replacing the list through setItemsNoNotify drops it.
 */
package com.torlaria.gymup.presentation.base.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over a list of items of one type. A subclass gives the row layout, makes the holder
 * for a row view and binds an item to it. Selection is kept by position in mSelectedItems; rows
 * can be dragged to another position.
 */
public abstract class MyRecyclerBindableAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements ItemTouchHelperAdapter {
    protected List<T> mItems = new ArrayList<>();
    protected SparseBooleanArray mSelectedItems = new SparseBooleanArray();

    protected abstract int layoutId(int viewType);

    protected abstract VH viewHolder(View view, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int position, int viewType);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: parent supplies the layout params, and RecyclerView attaches the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId(viewType), parent, false);
        return viewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // getItemViewType is 0 for every row unless a subclass overrides it.
        onBindItemViewHolder(holder, position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The number of items (the list has no rows besides them).
     */
    public int getRealItemCount() {
        return mItems.size();
    }

    public T getItem(int position) {

        return mItems.get(position);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getItems() {
        return mItems;
    }

    /**
     * No notify call is made here, so the caller must make one. The selection is cleared.
     */
    public void setItemsNoNotify(List<T> items) {
        mItems = items;
        mSelectedItems.clear();
    }

    public void add(T item) {
        mItems.add(item);
        // The item is appended, so it lands at the old size, and existing selected positions stay
        // valid.
        notifyItemInserted(mItems.size() - 1);
    }

    public void addAll(List<T> items) {

        // The start index is captured before adding. Example: 5 items plus 3 gives
        // notifyItemRangeInserted(5, 3).
        int index = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(index, items.size());
    }

    /////////////////////////////////////////////////////////// select
    public void toggleSelection(int pos) {
        if (mSelectedItems.get(pos, false)) {
            // The key is deleted rather than set to false, so size() and keyAt() only ever see
            // selected positions.
            mSelectedItems.delete(pos);
        } else {
            mSelectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        mSelectedItems.clear();
        // Every row is refreshed, since any of them may have lost its highlight.
        notifyDataSetChanged();
    }

    public void clearSelectionsWithoutNotifying() {
        mSelectedItems.clear();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    /**
     * Positions of the selected items, ascending.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < mSelectedItems.size(); i++) {
            positions.add(mSelectedItems.keyAt(i));
        }
        return positions;
    }
    /////////////////////////////////////////////////////////// endregion select

    /**
     * Moves the item in the list (while it is dragged).
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A drop with no position or past the end is refused, and false tells the touch helper
        // that nothing moved.
        if (toPosition == RecyclerView.NO_POSITION || toPosition >= mItems.size()) return false;
        mItems.add(toPosition, mItems.remove(fromPosition));
        // Take the selection snapshot before clearing, then remap each position to where its item
        // now sits.
        List<Integer> selected = getSelectedItems();
        mSelectedItems.clear();
        for (int pos : selected) {
            mSelectedItems.put(movedPosition(pos, fromPosition, toPosition), true);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Maps an old position to its new one after moving from to to. For from 1 and to 3: 1 becomes
     * 3, 2 becomes 1, 3 becomes 2, and 0 and 4 stay. For from 3 and to 1: 3 becomes 1, 1 becomes
     * 2, 2 becomes 3.
     */
    private static int movedPosition(int pos, int from, int to) {
        if (pos == from) return to;
        if (from < to && pos > from && pos <= to) return pos - 1;
        if (from > to && pos >= to && pos < from) return pos + 1;
        return pos;
    }

    /**
     * Left empty, so a swipe removes nothing from mItems.
     */
    @Override
    public void onItemDismiss(int position) {
    }
}
