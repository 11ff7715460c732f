/*
 * Wraps an item view for the recycler without adding binding or listeners.
 */
package com.torlaria.gymup.common.ui.base.list_common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FabSpaceHolder extends RecyclerView.ViewHolder {

    public FabSpaceHolder(View itemView) {
        super(itemView);
    }
}
