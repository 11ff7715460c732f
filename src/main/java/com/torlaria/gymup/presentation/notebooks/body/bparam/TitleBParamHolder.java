/*
 * Header row of the body-parameter list. It shows a title and passes taps on its add button, with
 * the bound item, to the listener given at construction. bindView must be called for each item the
 * row shows, and a null listener leaves the button inert.
 */
package com.torlaria.gymup.presentation.notebooks.body.bparam;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.TitleBParamItem;

public class TitleBParamHolder extends RecyclerView.ViewHolder {
    private final TextView mTvTitle;
    private final ImageButton mIbAdd;
    private final TitleBParamListener mListener;

    TitleBParamHolder(View itemView, TitleBParamListener titleBParamListener) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mIbAdd = itemView.findViewById(R.id.ib_add);
        mListener = titleBParamListener;
    }

    void bindView(final TitleBParamItem tbParamItem) {
        // The title is the name of the item's template.
        mTvTitle.setText(tbParamItem.getThBParam().name);
        // The listener is set again on every bind, so a recycled row adds to the item it shows
        // now, not the one it showed before.
        mIbAdd.setOnClickListener(v -> {
            // With no listener, the add button does nothing.
            if (mListener != null) {
                mListener.OnAddClicked(tbParamItem);
            }
        });
    }

    /**
     * Callback for the add button; it receives the item bound when the button was tapped.
     */
    public interface TitleBParamListener {
        void OnAddClicked(TitleBParamItem tbParamItem);
    }
}
