/*
 * Binds Program items into ProgramHolder rows using the item_program layout. Each row gets the
 * item, whether its position is selected, and whether the list is in choose mode.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

/**
 * Адаптер вывода программ.
 */
public class ProgramsAdapter
        extends MyRecyclerBindableAdapter<Program, ProgramHolder> {

    private ProgramHolder.ActionListener mActionListener;
    private boolean mIsChooseMode = false;

    @Override
    protected ProgramHolder viewHolder(View view, int viewType) {
        // The listener is handed over when a holder is created, so setActionListener must come
        // before the first rows are made.
        return new ProgramHolder(view, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ProgramHolder holder, int position, int viewType) {
        // The selection flag comes from the inherited selection map and defaults to false for
        // positions never selected.
        holder.bindView(getItem(position), mSelectedItems.get(position, false), mIsChooseMode);
    }

    public void setActionListener(ProgramHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void setChooseMode(boolean isChooseMode) {
        // This does not refresh rows already bound, so it has to be set before the list is filled.
        mIsChooseMode = isChooseMode;
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_program;
    }
}
