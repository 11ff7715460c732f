/*
 * Supplies exercise rows to a RecyclerView. Every row uses the item_exercise layout and a
 * DExerciseHolder, and is bound with the shared action listener and the row's selection flag.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import android.app.Activity;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.Exercise;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class DExercisesAdapter extends MyRecyclerBindableAdapter<Exercise, DExerciseHolder> {

    private DExerciseHolder.ActionListener mActionListener;

    public DExercisesAdapter(Activity act) { }


    @Override
    protected int layoutId(int viewType) { return R.layout.item_exercise; }

    @Override
    protected DExerciseHolder viewHolder(View v, int viewType) {
        return new DExerciseHolder(v);
    }

    @Override
    protected void onBindItemViewHolder(DExerciseHolder vh, int position, int viewType) {
        // Positions missing from mSelectedItems count as not selected.
        vh.bindView(getItem(position), mActionListener, mSelectedItems.get(position, false));
    }


    /**
     * Holders keep the listener from their last bind, so a new one reaches existing rows only
     * after they are rebound.
     */
    public void setActionListener(DExerciseHolder.ActionListener listener) {
        mActionListener = listener;
    }

}
