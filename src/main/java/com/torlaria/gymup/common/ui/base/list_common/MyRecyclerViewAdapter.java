package com.torlaria.gymup.common.ui.base.list_common;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.common.ui.base.activity.My3Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class MyRecyclerViewAdapter<V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected My3Activity mAct;
    protected List<Combinable> mItemList = new ArrayList<>();
    /**
     * Running count kept by toggleSelection only; items already selected when set are not counted.
     */
    private int mSelectedItemsAmount = 0;

    public MyRecyclerViewAdapter(My3Activity act) {
        mAct = act;
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public List<Combinable> getItems() {
        return mItemList;
    }

    /**
     * Replaces the list by reference without notifying, so the caller must notify. The count
     * restarts at zero even if new items arrive selected.
     */
    public void setItemsNoNotify(List<Combinable> itemList) {
        mItemList = itemList;
        mSelectedItemsAmount = 0;
    }

    /**
     * Toggle selection of the item at the given position and notify the change.
     */
    public void toggleSelection(int postition) {
        Combinable item = mItemList.get(postition);
        // Items that are not Selectable are ignored and no change is notified.
        if (item instanceof Selectable) {
            if (((Selectable) item).isSelected()) {
                ((Selectable) item).setSelected(false);
                mSelectedItemsAmount--;
            } else {
                ((Selectable) item).setSelected(true);
                mSelectedItemsAmount++;
            }
            notifyItemChanged(postition);
        }
    }

    /**
     * Clear the selection status for all items
     */
    public void clearSelections() {
        // runs toggleSelection() for every selected item, from first to last
        int i = 0;
        for (Combinable item : mItemList) {
            if (item instanceof Selectable && ((Selectable) item).isSelected())
                this.toggleSelection(i);
            i++;
        }
        // Forces zero even if the running count had drifted from the items' own flags.
        mSelectedItemsAmount = 0;
    }

    /**
     * Count the selected item
     *
     * @return Selected items count
     */
    public int getSelectedItemCount() {
        return mSelectedItemsAmount;
    }

    /**
     * Indicates the list of selected items
     *
     * @return List of selected items
     */
    public List<Combinable> getSelectedItems() {
        // Reads each item's own flag, so the result can differ from getSelectedItemCount().
        List<Combinable> items = new ArrayList<>();
        for (Combinable item : mItemList)
            if (item instanceof Selectable && ((Selectable) item).isSelected())
                items.add(item);
        return items;
    }

}
