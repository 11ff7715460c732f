/*
 * Binds Workout items to item_workout rows through WorkoutHolder. The action listener is handed to
 * each holder only when the holder is created, so setActionListener must be called before rows are
 * created; holders made earlier keep the old listener.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.notebooks.training.Workout;
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter;

public class WorkoutsAdapter extends MyRecyclerBindableAdapter<Workout, WorkoutHolder> {
    private WorkoutHolder.ActionListener mActionListener;

    @Override
    protected WorkoutHolder viewHolder(View view, int viewType) {
        return new WorkoutHolder(view, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(WorkoutHolder holder, int position, int viewType) {
        holder.bindView(getItem(position));
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_workout;
    }

    public void setActionListener(WorkoutHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

}
