/*
 * Shows a list of Fact rows: for every view type it inflates item_fact, wraps the view in a
 * FactHolder, and on bind hands the holder the Fact that getItem returns for that position.
 */
package com.torlaria.gymup.fact.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.fact.model.Fact;

public class FactsAdapter extends MyRecyclerBindableAdapter<Fact, FactHolder> {
    @Override
    protected FactHolder viewHolder(View view, int viewType) {
        return new FactHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(FactHolder holder, int position, int viewType) {
        holder.bindView(getItem(position));
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_fact;
    }
}
