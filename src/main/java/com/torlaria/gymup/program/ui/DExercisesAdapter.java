/*
 * Adapter that lays out each exercise with item_exercise and binds it through DExerciseHolder. It
 * passes the shared action listener and whether that position is selected in the base class's
 * selection map.
 */
package com.torlaria.gymup.program.ui;

import android.app.Activity;
import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.exercise.model.Exercise;

/**
 * Represents a list of exercises.
 */
public class DExercisesAdapter extends MyRecyclerBindableAdapter<Exercise, DExerciseHolder> {
    private DExerciseHolder.ActionListener mActionListener;

    public DExercisesAdapter(Activity context) {
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_exercise;
    }

    @Override
    protected DExerciseHolder viewHolder(View view, int viewType) {
        return new DExerciseHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(DExerciseHolder holder, int position, int viewType) {
        // Selection is looked up by position and defaults to false.
        holder.bindView(getItem(position), mActionListener, mSelectedItems.get(position, false));
    }

    /**
     * Holders pick up the listener only on their next bind, so set it before items are shown or
     * rebind the list afterwards.
     */
    public void setActionListener(DExerciseHolder.ActionListener actionListener) {
        this.mActionListener = actionListener;
    }
}
