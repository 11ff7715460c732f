/*
 * Binds body-parameter templates to ThBParamHolder rows in a RecyclerView, all using one layout,
 * and passes each holder the listener and choose mode kept here.
 */
package com.torlaria.gymup.bparam.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.bparam.model.ThBParam;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;

public class ThBParamsAdapter extends MyRecyclerBindableAdapter<ThBParam, ThBParamHolder> {
    private ThBParamHolder.ActionListener mActionListener;
    private boolean mIsChooseMode;

    public ThBParamsAdapter() {
        mIsChooseMode = false;
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_th_bparam;
    }

    @Override
    protected ThBParamHolder viewHolder(View view, int type) {
        // The listener is handed over only when a holder is created, so setActionListener must be
        // called before rows are created for it to reach them.
        return new ThBParamHolder(view, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ThBParamHolder holder, int position, int type) {
        holder.bindView(getItem(position), mIsChooseMode);
    }

    public void setActionListener(ThBParamHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void setChooseMode(boolean isChooseMode) {
        // The change affects only rows bound afterwards; this method does not request a rebind.
        mIsChooseMode = isChooseMode;
    }
}
