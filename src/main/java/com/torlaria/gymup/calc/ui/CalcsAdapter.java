/*
 * RecyclerView adapter whose items are Integer calculator indices, shown in item_calc rows through
 * CalcHolder.
 */
package com.torlaria.gymup.calc.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class CalcsAdapter extends MyRecyclerBindableAdapter<Integer, CalcHolder> {

    private CalcHolder.ActionListener actionListener;

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_calc;
    }

    @Override
    protected CalcHolder viewHolder(View view, int viewType) {
        // The listener is captured when a holder is created, so set it before the list first
        // binds.
        return new CalcHolder(view, actionListener);
    }

    @Override
    protected void onBindItemViewHolder(CalcHolder holder, int position, int viewType) {
        // The Integer is unboxed here, so a null item throws NullPointerException.
        holder.bindView(getItem(position));
    }

    public void setActionListener(CalcHolder.ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
