/*
 * View holder that turns a click anywhere on its view into HintListener.OnItemClicked; with a null
 * listener, clicks do nothing.
 */
package com.torlaria.gymup.presentation.base.list_common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HintHolder extends RecyclerView.ViewHolder {

	public HintHolder(View view, final HintListener listener) {
		super(view);
		view.setOnClickListener(v -> {
			if (listener != null) {
				listener.OnItemClicked();
			}
		});
	}

	public interface HintListener {
		void OnItemClicked();
	}
}
