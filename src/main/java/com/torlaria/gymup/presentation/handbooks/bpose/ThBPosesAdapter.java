/*
 * Feeds a list of ThBPose items into ThBPoseHolder rows, all using the item_th_bpose layout. The
 * action listener and the choose-mode flag are stored here and handed to each holder.
 */
package com.torlaria.gymup.presentation.handbooks.bpose;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class ThBPosesAdapter extends MyRecyclerBindableAdapter<ThBPose, ThBPoseHolder> {

    /**
     * The listener is read only when a holder is created, so it must be set before rows are built.
     * Holders made earlier keep the old listener.
     */
    private ThBPoseHolder.ActionListener mActionListener;
    private boolean mIsChooseMode = false; // показывать кнопку информации

    @Override
    protected ThBPoseHolder viewHolder(View v, int indexViewType) {
        return new ThBPoseHolder(v, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ThBPoseHolder holder, int position, int indexViewType) {
        // mIsChooseMode is read on each bind, so after setChooseMode only rows that are rebound
        // change.
        holder.bindView(getItem(position), mIsChooseMode);
    }

    @Override
    protected int layoutId(int indexViewType) {
        return R.layout.item_th_bpose;
    }

    public void setActionListener(ThBPoseHolder.ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    public void setChooseMode(boolean isChooseMode) {
        mIsChooseMode = isChooseMode;
    }
}
