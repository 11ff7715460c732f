/*
 * Tells DiffUtil how two lists of DiffSet rows differ, so the list can animate changes instead of
 * rebinding every row. Identity follows set ids, and content follows the row number and set
 * fingerprints.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.training.DiffSet;

import java.util.List;

public class DiffSetDiffUtilCallback extends DiffUtil.Callback{
    private final List<DiffSet> oldList, newList;

    public DiffSetDiffUtilCallback(List<DiffSet> oldList, List<DiffSet> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    /**
     * A row with a current set matches on that set's _id, and a landmark-only row matches on the
     * landmark's _id. A row that gains a current set, such as a landmark-only old row against a
     * current-backed new row, counts as a different item, so DiffUtil removes and inserts it
     * rather than updating it in place.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        DiffSet oldDiffSet = oldList.get(oldItemPosition);
        DiffSet newDiffSet = newList.get(newItemPosition);
        if (oldDiffSet.currentSet!=null && newDiffSet.currentSet!=null &&
                oldDiffSet.currentSet._id == newDiffSet.currentSet._id) {
            return true;
        } else if (oldDiffSet.currentSet==null && oldDiffSet.landmarkSet!=null && newDiffSet.currentSet==null &&
                newDiffSet.landmarkSet!=null && oldDiffSet.landmarkSet._id == newDiffSet.landmarkSet._id) {
            return true;
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        DiffSet oldDiffSet = oldList.get(oldItemPosition);
        DiffSet newDiffSet = newList.get(newItemPosition);
        // Contents differ if the shown number or either set's fingerprint changed. An absent set
        // compares as the string "null", so a set missing on both sides counts as equal.
        if (oldDiffSet.num != newDiffSet.num) {
            return false;
        }
        String oldCurFP = oldDiffSet.currentSet==null?"null":oldDiffSet.currentSet.getFingerprint();
        String newCurFP = newDiffSet.currentSet==null?"null":newDiffSet.currentSet.getFingerprint();
        if (!oldCurFP.equals(newCurFP)) {
            return false;
        }
        String oldLandFP = oldDiffSet.landmarkSet==null?"null":oldDiffSet.landmarkSet.getFingerprint();
        String newLandFP = newDiffSet.landmarkSet==null?"null":newDiffSet.landmarkSet.getFingerprint();
        if (!oldLandFP.equals(newLandFP)) {
            return false;
        }
        return true;
    }
}
