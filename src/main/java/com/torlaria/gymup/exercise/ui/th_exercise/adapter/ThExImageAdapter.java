/*
 * Binds ThExImage items into ThExImageHolder rows inflated from item_theximage, giving each holder
 * the shared action listener when created and the editable flag on every bind.
 */
package com.torlaria.gymup.exercise.ui.th_exercise.adapter;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.exercise.model.image.ThExImage;

public class ThExImageAdapter extends MyRecyclerBindableAdapter<ThExImage, ThExImageHolder> {
    /**
     * Read only in viewHolder, so it must be set before rows are created to reach them.
     */
    private ThExImageHolder.ActionListener mActionListener;

    private boolean mEditable = false;

    @Override
    protected ThExImageHolder viewHolder(View v, int viewType) {
        return new ThExImageHolder(v, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ThExImageHolder vh, int position, int type) {
        vh.bindView(getItem(position), mEditable);
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_theximage;
    }

    public void setActionListener(ThExImageHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Takes effect on rows bound after the change; visible rows keep their old state until
     * rebound.
     */
    public void setEditable(boolean isEditable) {
        mEditable = isEditable;
    }
}
