/*
 * Feeds CalcHolder rows to a RecyclerView. Each Integer item is passed to bindView as an index
 * into the holder's calculator names.
 */
package com.torlaria.gymup.presentation.tools.calcs;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

/**
 * Адаптер для RecyclerView, контейнера, отображающего набор калькуляторов.
 */
public class CalcsAdapter extends MyRecyclerBindableAdapter<Integer, CalcHolder> {
    private CalcHolder.ActionListener mActionListener;

    /**
     * The listener is captured when the holder is created. setActionListener must therefore run
     * before holders exist, and a later change does not reach rows already created.
     */
    @Override
    protected CalcHolder viewHolder(View v, int viewType) {
        return new CalcHolder(v, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(CalcHolder holder, int position, int viewType) {
        // The item value, not the position, selects the name. An item of 2 shows the third name in
        // CalcHolder's array.
        holder.bindView(getItem(position));
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_calc;
    }


    /**
     * Устанавливает слушатель события для отдельного элемента списка.
     */
    public void setActionListener(CalcHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }
}
