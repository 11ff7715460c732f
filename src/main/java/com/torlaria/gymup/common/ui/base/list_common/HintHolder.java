/*
 * Wraps a hint item view and passes each click on the whole view to an optional listener; with a
 * null listener, clicks do nothing.
 */
package com.torlaria.gymup.common.ui.base.list_common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for a hint item
 */
public class HintHolder extends RecyclerView.ViewHolder {

    public HintHolder(View itemView, final HintListener hintListener) {
        super(itemView);

        itemView.setOnClickListener(view -> {
            if (hintListener != null)
                hintListener.OnItemClicked();
        });
    }


    public interface HintListener {
        void OnItemClicked();
    }
}
