/*
 * Tells RecyclerView's DiffUtil how two exercise lists differ, so that only changed rows are
 * redrawn. Two entries are the same item when both are non-null and share an id, and that item is
 * unchanged when their fingerprints are equal.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.Exercise;

import java.util.List;

public class DExerciseDiffUtilCallback extends DiffUtil.Callback {
    private final List<Exercise> mOldList;
    private final List<Exercise> mNewList;

    public DExerciseDiffUtilCallback(List<Exercise> oldList, List<Exercise> newList) {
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
        return oldItem != null && newItem != null && oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Exercise oldItem = mOldList.get(oldItemPosition);
        Exercise newItem = mNewList.get(newItemPosition);
        // DiffUtil calls this only for pairs that passed areItemsTheSame, so both entries are
        // non-null here.
        return oldItem.getFingerprint().equals(newItem.getFingerprint());
    }
}
