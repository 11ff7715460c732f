/*
 * Binds exercise handbook entries to RecyclerView rows of one layout, handing every holder the
 * same action listener and a flag for choose mode. The listener is passed into each holder when it
 * is created, so it must be set before rows are built. Changing choose mode affects only rows
 * bound afterwards, because setChooseMode does not notify the adapter.
 */
package com.torlaria.gymup.presentation.handbooks.exercise;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExercise;
import com.torlaria.gymup.presentation.base.activity.My2Activity;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class ThExercisesAdapter extends MyRecyclerBindableAdapter<ThExercise, ThExerciseHolder> {

    /**
     * Captured by each holder when it is created in viewHolder; setting a new one later does not
     * reach holders that already exist.
     */
    private ThExerciseHolder.ActionListener mActionListener;
    private boolean mIsChooseMode = false;

    public ThExercisesAdapter(My2Activity activity) {

    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_th_exercise;
    }

    @Override
    protected ThExerciseHolder viewHolder(View view, int viewType) {
        return new ThExerciseHolder(view, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ThExerciseHolder holder, int position, int viewType) {
        // The choose-mode flag is read at bind time, so rows drawn before a change keep their old
        // look until they are bound again.
        holder.bindView(getItem(position), mIsChooseMode);
    }

    public void setActionListener(ThExerciseHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void setChooseMode(boolean isChooseMode) {
        mIsChooseMode = isChooseMode;
    }
}
