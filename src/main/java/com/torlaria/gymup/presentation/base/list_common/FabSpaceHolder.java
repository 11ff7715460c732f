/*
 * View holder that only wraps its item view and binds nothing.
 */
package com.torlaria.gymup.presentation.base.list_common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FabSpaceHolder extends RecyclerView.ViewHolder {

	public FabSpaceHolder(View itemView) {
		super(itemView);
	}
}
