/*
 * A RecyclerView adapter for the body-parameter handbook. Each row inflates item_th_bparam into a
 * ThBParamHolder, and binding passes the item plus the current choose mode to the holder.
 */
package com.torlaria.gymup.presentation.handbooks.bparam;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.bparam.ThBParam;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

/**
 * Adapter of ThBParams recycler view
 */
public class ThBParamsAdapter extends MyRecyclerBindableAdapter<ThBParam, ThBParamHolder> {
    /**
     * Handed to each holder when it is created, so it must be set before holders are made;
     * existing holders keep the listener they were built with.
     */
    private ThBParamHolder.ActionListener mActionListener;
    /**
     * Read on each bind, so a change reaches a row only when that row is bound again.
     */
    private boolean mIsChooseMode = false;

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_th_bparam;
    }

    @Override
    protected ThBParamHolder viewHolder(View view, int viewType) {
        return new ThBParamHolder(view, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ThBParamHolder holder, int positionInCollection, int viewType) {
        holder.bindView(getItem(positionInCollection), mIsChooseMode);
    }

    /**
     * Sets the listener
     */
    public void setActionListener(ThBParamHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void setChooseMode(boolean isChooseMode) {
        mIsChooseMode = isChooseMode;
    }
}
