/*
 * Supplies a RecyclerView with exercise image rows and hands each row's click actions to a
 * listener. The base adapter calls layoutId and then viewHolder for each new row, and
 * onBindItemViewHolder when it shows a row. The listener and the editable flag set here reach the
 * holders, so the listener must be set before rows are created.
 */
package com.torlaria.gymup.presentation.handbooks.exercise.image;

import android.view.View;

import androidx.annotation.NonNull;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.exercise.image.ThExImage;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class ThExImageAdapter
        extends MyRecyclerBindableAdapter<ThExImage, ThExImageHolder> {

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_theximage;
    }

    @Override
    protected ThExImageHolder viewHolder(View itemView, int viewType) {
        // The listener is captured when a holder is built, so a later setActionListener call does
        // not reach holders that already exist.
        return new ThExImageHolder(itemView, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(
            @NonNull ThExImageHolder holder, int position, int viewType) {
        holder.bindView(getItem(position), mEditable);
    }

    private ThExImageHolder.ActionListener mActionListener;
    private boolean mEditable = false;

    public ThExImageAdapter() {
    }

    public void setActionListener(ThExImageHolder.ActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * Setting this does not redraw anything; the menu button changes only when rows are next
     * bound.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
    }
}
