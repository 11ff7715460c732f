/*
 * RecyclerView adapter that shows ThBPose items in item_th_bpose rows, giving each holder the
 * current listener and choose-mode flag.
 */
package com.torlaria.gymup.bpose.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bpose.model.ThBPose;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;

public class ThBPosesAdapter extends MyRecyclerBindableAdapter<ThBPose, ThBPoseHolder> {

    private ThBPoseHolder.ActionListener actionListener;
    private boolean isChooseMode = false;

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_th_bpose;
    }

    @Override
    protected ThBPoseHolder viewHolder(View view, int viewType) {
        // The listener is captured when a holder is created, so call setActionListener before rows
        // are built; holders that already exist keep the old one.
        return new ThBPoseHolder(view, actionListener);
    }

    @Override
    protected void onBindItemViewHolder(ThBPoseHolder holder, int position, int viewType) {
        holder.bindView(getItem(position), isChooseMode);
    }

    public void setActionListener(ThBPoseHolder.ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setChooseMode(boolean isChooseMode) {
        // Takes effect only when rows are bound again; nothing is refreshed here.
        this.isChooseMode = isChooseMode;
    }
}
