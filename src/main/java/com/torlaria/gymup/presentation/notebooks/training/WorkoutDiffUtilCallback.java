/*
 * Compares two workout lists for DiffUtil. Items count as the same when their _id values match,
 * and matching items have the same content when their fingerprints are equal. Both lists are held
 * by reference, so they must stay unchanged while the diff runs.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.training.Workout;

import java.util.List;

public class WorkoutDiffUtilCallback extends DiffUtil.Callback {
    private final List<Workout> mOldList;
    private final List<Workout> mNewList;

    public WorkoutDiffUtilCallback(List<Workout> oldWorkouts, List<Workout> newWorkouts) {
        mOldList = oldWorkouts;
        mNewList = newWorkouts;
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
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Workout oldWorkout = mOldList.get(oldItemPosition);
        Workout newWorkout = mNewList.get(newItemPosition);
        // A null on either side never counts as the same item. DiffUtil asks areContentsTheSame
        // only for pairs that passed this check, so it never sees a null.
        return oldWorkout != null && newWorkout != null && oldWorkout._id == newWorkout._id;
    }


    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Workout oldWorkout = mOldList.get(oldItemPosition);
        Workout newWorkout = mNewList.get(newItemPosition);
        // For example, a renamed workout keeps its _id, but if its fingerprint changes the row is
        // rebound rather than moved.
        return oldWorkout.getFingerprint().equals(newWorkout.getFingerprint());
    }
}
