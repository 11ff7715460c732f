/*
 * Adapter for the user's program list that binds each ProgramUserUi through ProgramHolder with the
 * item_program layout.
 */
package com.torlaria.gymup.program.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.program.model.ProgramUserUi;

/**
 * Represents a list of user's programs.
 */
public class ProgramsAdapter extends MyRecyclerBindableAdapter<ProgramUserUi, ProgramHolder> {
    private boolean mIsChooseMode = false;
    private ProgramHolder.ActionListener mActionListener;

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_program;
    }

    @Override
    protected ProgramHolder viewHolder(View view, int viewType) {
        // Unlike the day and exercise adapters, this one gives the listener to the holder when the
        // holder is created. Call setActionListener before any holders are made; holders created
        // earlier were given the previous value.
        return new ProgramHolder(view, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ProgramHolder holder, int position, int viewType) {
        // Selection defaults to false for positions missing from the base class's map.
        holder.bindView(getItem(position), mSelectedItems.get(position, false), mIsChooseMode);
    }

    public void setActionListener(ProgramHolder.ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    /**
     * Read only during binding, so existing rows change only when they are rebound.
     */
    public void setChooseMode(boolean isChooseMode) {
        this.mIsChooseMode = isChooseMode;
    }
}
