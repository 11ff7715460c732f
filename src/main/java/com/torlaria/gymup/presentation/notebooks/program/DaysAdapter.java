/*
 * Binds Day items to DayHolder rows from the item_day layout. Each row receives the shared action
 * listener, whether its position is selected and the current choose-mode flag.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.program.Day;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class DaysAdapter extends MyRecyclerBindableAdapter<Day, DayHolder> {
    private DayHolder.ActionListener mActionListener;
    private boolean mIsChooseMode = false;


    @Override
    protected DayHolder viewHolder(View view, int viewType) {
        return new DayHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(DayHolder holder, int position, int viewType) {
        // The selection is looked up by adapter position and defaults to false when that position
        // has no entry.
        holder.bindView(
                getItem(position),
                mActionListener,
                mSelectedItems.get(position, false),
                mIsChooseMode
        );
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_day;
    }

    public void setActionListener(DayHolder.ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    /**
     * The flag is read only during binding, so rows already on screen change only when they are
     * bound again.
     */
    public void setChooseMode(boolean chooseMode) {
        this.mIsChooseMode = chooseMode;
    }

}
