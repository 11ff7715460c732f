/*
 * Supplies a RecyclerView with program rows, passing each holder a shared listener and a
 * choose-mode flag. The base adapter calls layoutId and then viewHolder for each new row, and
 * onBindItemViewHolder when it shows a row. The listener must be set before rows are created,
 * because holders capture it in their constructor.
 */
package com.torlaria.gymup.presentation.handbooks.program;

import android.view.View;

import androidx.annotation.NonNull;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.program.Program;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class ThProgramsAdapter
        extends MyRecyclerBindableAdapter<Program, ThProgramHolder> {

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_th_program;
    }

    @Override
    protected ThProgramHolder viewHolder(View itemView, int viewType) {
        return new ThProgramHolder(itemView, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(
            @NonNull ThProgramHolder holder, int position, int viewType) {
        // Choose mode is read at every bind, so a change takes effect only when rows are bound
        // again.
        holder.bindView(getItem(position), mIsChooseMode);
    }

    private ThProgramHolder.ActionListener mActionListener;
    private boolean mIsChooseMode = false;

    public ThProgramsAdapter() {
    }

    public void setActionListener(ThProgramHolder.ActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * Nothing is redrawn here; the caller must refresh the rows to show or hide the info buttons.
     */
    public void setChooseMode(boolean chooseMode) {
        this.mIsChooseMode = chooseMode;
    }
}
