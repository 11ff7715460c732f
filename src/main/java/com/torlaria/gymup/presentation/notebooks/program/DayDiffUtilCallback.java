/*
 * Tells DiffUtil how two lists of program days differ: a day keeps its identity through its _id,
 * and its displayed contents are compared through its fingerprint. The sizes come straight from
 * the two lists.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.program.Day;

import java.util.List;

public class DayDiffUtilCallback extends DiffUtil.Callback {
    /**
     * Both lists are kept by reference, so they must not change while DiffUtil is computing the
     * diff.
     */
    private final List<Day> mOldList;
    private final List<Day> mNewList;


    public DayDiffUtilCallback(List<Day> oldList, List<Day> newList) {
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
        Day oldDay = mOldList.get(oldItemPosition);
        Day newDay = mNewList.get(newItemPosition);
        // A null on either side never counts as the same item. Identity is the day _id.
        return oldDay != null && newDay != null && oldDay._id == newDay._id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs where areItemsTheSame returned true. Contents count
        // as equal when the fingerprints are equal.
        Day oldDay = mOldList.get(oldItemPosition);
        Day newDay = mNewList.get(newItemPosition);

        // Both days are non-null here, since only pairs that matched by _id reach this method.
        return oldDay.getFingerprint().equals(newDay.getFingerprint());
    }
}
