/*
 * Compares two Workout lists for DiffUtil. Rows are matched by _id, and a matched row is redrawn
 * only when its fingerprint string changed.
 */
package com.torlaria.gymup.training.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.training.model.Workout;

import java.util.List;

public class WorkoutDiffUtilCallback extends DiffUtil.Callback {

    private final List<Workout> mOldList;
    private final List<Workout> mNewList;

    public WorkoutDiffUtilCallback(List<Workout> mOldList, List<Workout> mNewList) {
        this.mOldList = mOldList;
        this.mNewList = mNewList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        final Workout oldItem = mOldList.get(oldPos);
        final Workout newItem = mNewList.get(newPos);
        // A null entry on either side never matches, so it is treated as removed or inserted.
        return oldItem != null && newItem != null && oldItem._id == newItem._id;
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        final Workout oldItem = mOldList.get(oldPos);
        final Workout newItem = mNewList.get(newPos);
        // Reached only for pairs that areItemsTheSame accepted. A workout change that should
        // redraw its row must alter getFingerprint.
        return oldItem.getFingerprint().equals(newItem.getFingerprint());
    }

}
