/*
 * Adapts DiffSet items from the base bindable adapter into DiffSetHolder rows built from
 * item_diff_set. Each row gets the shared action listener and its selection flag.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.training.DiffSet;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class DiffSetsAdapter extends MyRecyclerBindableAdapter<DiffSet, DiffSetHolder> {
    private DiffSetHolder.ActionListener mActionListener;

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_diff_set;
    }

    @Override
    protected DiffSetHolder viewHolder(View v, int viewType) {
        return new DiffSetHolder(v);
    }

    @Override
    protected void onBindItemViewHolder(DiffSetHolder holder, int position, int viewType) {
        // Selection is looked up by position and defaults to false. The listener is passed on
        // every bind, so a listener set later reaches only rows bound after that.
        holder.bindView(getItem(position), mActionListener, mSelectedItems.get(position, false));
    }

    public void setActionListener(DiffSetHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }
}
