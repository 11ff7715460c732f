/*
 * Maps DiffSet items onto item_diff_set rows. It creates a DiffSetHolder per view, and on each
 * bind passes the shared listener and that position's selection flag.
 */
package com.torlaria.gymup.training.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.training.model.DiffSet;

public class DiffSetsAdapter
        extends MyRecyclerBindableAdapter<DiffSet, DiffSetHolder> {

    private DiffSetHolder.ActionListener mActionListener;

    @Override
    protected DiffSetHolder viewHolder(View view, int viewType) {
        return new DiffSetHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(DiffSetHolder holder, int position, int viewType) {
        DiffSet item = getItem(position);
        // A position with no entry in the selection map counts as not selected.
        boolean isSelected = mSelectedItems.get(position, false);
        holder.bindView(item, mActionListener, isSelected);
    }

    public void setActionListener(DiffSetHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_diff_set;
    }
}
