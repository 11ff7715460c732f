package com.torlaria.gymup.presentation.handbooks.fact;

import android.view.View;

import androidx.annotation.NonNull;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.fact.Fact;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

/**
 * Binds Fact items with the item_fact layout. The holder has no listeners, so rows are display
 * only.
 */
public class FactsAdapter extends MyRecyclerBindableAdapter<Fact, FactHolder> {

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_fact;
    }

    @Override
    protected FactHolder viewHolder(View itemView,int viewType) {
        return new FactHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull FactHolder holder, int position, int viewType) {
        holder.bindView(getItem(position));
    }
}
