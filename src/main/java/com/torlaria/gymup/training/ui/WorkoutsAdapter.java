/*
 * Supplies workout rows from the item_workout layout, creating a WorkoutHolder for each view and
 * binding the workout at the requested position.
 */
package com.torlaria.gymup.training.ui;

import android.view.View;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter;
import com.torlaria.gymup.training.model.Workout;

public class WorkoutsAdapter extends MyRecyclerBindableAdapter<Workout, WorkoutHolder> {
    private WorkoutHolder.ActionListener mActionListener;

    @Override
    protected WorkoutHolder viewHolder(View v, int itemViewType) {
        // Each holder keeps the listener that is current when it is created, so setActionListener
        // must run before holders are made; holders made earlier keep null and ignore clicks.
        return new WorkoutHolder(v, mActionListener);
    }

    @Override
    protected void onBindItemViewHolder(WorkoutHolder vh, int position, int itemViewType) {
        vh.bindView(getItem(position));
    }

    public void setActionListener(WorkoutHolder.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    protected int layoutId(int viewType) {
        return R.layout.item_workout;
    }
}
