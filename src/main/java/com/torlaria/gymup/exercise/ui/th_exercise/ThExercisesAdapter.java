/*
 * Binds a list of ThExercise items into ThExerciseHolder rows inflated from item_th_exercise,
 * handing each holder the shared action listener at creation and the choose-mode flag at every
 * bind.
 */
package com.torlaria.gymup.exercise.ui.th_exercise;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.exercise.model.ThExercise;
import com.torlaria.gymup.exercise.ui.th_exercise.adapter.ThExerciseHolder;

public class ThExercisesAdapter extends MyRecyclerBindableAdapter<ThExercise, ThExerciseHolder> {
    /**
     * Read only when a holder is created, so holders made before setActionListener keep the
     * listener they were given.
     */
    private ThExerciseHolder.ActionListener mActionListener;

    private boolean mIsChooseMode = false;

    @Override
    protected ThExerciseHolder viewHolder(View v, int viewType) {
        return new ThExerciseHolder(v, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(ThExerciseHolder vh, int position, int type) {
        vh.bindView(getItem(position), mIsChooseMode);
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_th_exercise;
    }

    public void setActionListener(ThExerciseHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Read at each bind, so rows already on screen keep their old state until they are bound
     * again.
     */
    public void setChooseMode(boolean isChooseMode) {
        mIsChooseMode = isChooseMode;
    }

}
