/*
 * Supplies program rows to a RecyclerView: layoutId and viewHolder create ThProgramHolder rows,
 * and onBindItemViewHolder fills each with its program and the current choose-mode flag. The
 * listener is handed over only when holders are created, so setActionListener must be called
 * before rows exist; setChooseMode affects only rows bound after the call.
 */
package com.torlaria.gymup.program.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.program.model.Program;

public class ThProgramsAdapter extends MyRecyclerBindableAdapter<Program, ThProgramHolder> {
    private ThProgramHolder.ActionListener mActionListener;
    private boolean mIsChooseMode = false;

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_th_program;
    }

    @Override
    protected ThProgramHolder viewHolder(View v, int viewType) {
        return new ThProgramHolder(v, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ThProgramHolder viewHolder, int position, int viewType) {
        viewHolder.bindView(getItem(position), mIsChooseMode);
    }

    public void setActionListener(ThProgramHolder.ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    public void setChooseMode(boolean isChooseMode) {
        this.mIsChooseMode = isChooseMode;
    }
}
