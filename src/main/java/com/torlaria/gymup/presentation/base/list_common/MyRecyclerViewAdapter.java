/*
 * Base RecyclerView adapter over a list of Combinable entries, using each entry's item type as the
 * view type. Entries that also implement Selectable can be toggled, cleared and collected. A
 * counter tracks how many are selected, so getSelectedItemCount needs no scan.
 */
package com.torlaria.gymup.presentation.base.list_common;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.presentation.base.activity.My3Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class MyRecyclerViewAdapter<V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected My3Activity mAct;
	protected List<Combinable> mItemList = new ArrayList<>();
	/**
	 * Kept in step only by toggleSelection and the resets; calling setSelected on an item directly
	 * leaves this count unchanged.
	 */
	private int mSelectedItemsAmount = 0; // amount of selected ex in list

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

	public void setItemsNoNotify(List<Combinable> value) {
		// Stores the given list itself and sends no change notification, so the caller must notify
		// the RecyclerView; the count restarts at zero.
		mItemList = value;
		mSelectedItemsAmount = 0;
	}


	/////////////////////////////////////////////////////////// select
	public void toggleSelection(int pos) {
		// Positions holding entries that are not Selectable are ignored and trigger no redraw.
		if (mItemList.get(pos) instanceof Selectable) {
			Selectable selectable = (Selectable) mItemList.get(pos);
			if (selectable.isSelected()) {
				selectable.setSelected(false);
				mSelectedItemsAmount--;
			} else {
				selectable.setSelected(true);
				mSelectedItemsAmount++;
			}
			notifyItemChanged(pos);
		}
	}

	// Clear selections to have none
	public void clearSelections() {
		int i = 0;
		for (Combinable item : mItemList) {
			if (item instanceof Selectable) {
				if (((Selectable) item).isSelected()) {
					// Going through toggleSelection makes each deselected row redraw; with three
					// selected items the counter falls 3, 2, 1, 0 before being set to zero below.
					toggleSelection(i);
				}
			}
			i++;
		}
		mSelectedItemsAmount = 0;
	}

	public int getSelectedItemCount() {
		return mSelectedItemsAmount;
	}

	public List<Combinable> getSelectedItems() {
		List<Combinable> selectedItems = new ArrayList<>();
		for (Combinable item : mItemList) {
			if (item instanceof Selectable) {
				if (((Selectable) item).isSelected()) {
					selectedItems.add(item);
				}
			}
		}

		return selectedItems;
	}
	/////////////////////////////////////////////////////////// endregion select
}
