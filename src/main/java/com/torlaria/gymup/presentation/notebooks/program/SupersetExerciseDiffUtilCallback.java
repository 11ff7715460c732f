/*
 * Tells DiffUtil how two lists of exercises differ. Items count as the same exercise when both are
 * non-null and share an id, and their contents count as unchanged when their fingerprints are
 * equal.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.Exercise;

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
        Exercise oldObj = mOldList.get(oldItemPosition);
        Exercise newObj = mNewList.get(newItemPosition);
        // Null entries never match, so they show up as removals and insertions rather than moves.
        return (oldObj != null && newObj != null && oldObj.id == newObj.id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // mb optimize - get only fingerprints
        Exercise oldObj = mOldList.get(oldItemPosition);
        Exercise newObj = mNewList.get(newItemPosition);

        // DiffUtil calls this only for pairs that already passed areItemsTheSame, so both objects
        // are non-null here; equal fingerprints mean the row is not rebound.
        return oldObj.getFingerprint().equals(newObj.getFingerprint());
    }
}
