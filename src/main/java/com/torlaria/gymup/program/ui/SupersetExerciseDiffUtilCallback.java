/*
 * Gives DiffUtil the same comparison for superset child lists as for exercise lists. The same id
 * means the same item, and an equal fingerprint string means unchanged content. The lists are held
 * by reference and must stay unchanged while the diff runs.
 */
package com.torlaria.gymup.program.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.exercise.model.Exercise;

import java.util.List;

public class SupersetExerciseDiffUtilCallback extends DiffUtil.Callback {
    private final List<Exercise> mOldList;
    private final List<Exercise> mNewList;

    public SupersetExerciseDiffUtilCallback(List<Exercise> oldList, List<Exercise> newList) {
        this.mOldList = oldList;
        this.mNewList = newList;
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
        Exercise oldItem = mOldList.get(oldItemPosition);
        Exercise newItem = mNewList.get(newItemPosition);
        // A null entry on either side never matches, so it is diffed as a removal and an
        // insertion.
        return oldItem != null && newItem != null && oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Exercise oldItem = mOldList.get(oldItemPosition);
        Exercise newItem = mNewList.get(newItemPosition);
        // DiffUtil calls this only after areItemsTheSame has returned true, so both items are
        // non-null here.
        return oldItem.getFingerprint().equals(newItem.getFingerprint());
    }
}
