/*
 * Adapter for the day list. It binds each Day through DayHolder with the item_day layout, passing
 * the listener, the selection flag for that position and the choose-mode flag.
 */
package com.torlaria.gymup.program.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.program.model.Day;

/**
 * Represents a list of program's days.
 */
public class DaysAdapter extends MyRecyclerBindableAdapter<Day, DayHolder> {
    private DayHolder.ActionListener mActionListener;
    /**
     * Read on each bind, so after changing it the list must be rebound before the info buttons
     * update.
     */
    private boolean mIsChooseMode = false;

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_day;
    }

    @Override
    protected DayHolder viewHolder(View view, int viewType) {
        return new DayHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(DayHolder holder, int position, int viewType) {
        holder.bindView(getItem(position), mActionListener, mSelectedItems.get(position, false), mIsChooseMode);
    }

    public void setActionListener(DayHolder.ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    public void setChooseMode(boolean isChooseMode) {
        this.mIsChooseMode = isChooseMode;
    }
}
