/*
 * Tells RecyclerView's DiffUtil how two snapshots of DiffSet rows relate. Identity comes from the
 * ids of the wrapped sets, and content comes from the row number and the sets' fingerprints. Both
 * lists are held by reference and read by position.
 */
package com.torlaria.gymup.training.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.training.model.DiffSet;
import com.torlaria.gymup.training.model.Set;

import java.util.List;

/**
 * DiffUtil callback comparing two lists of {@link DiffSet} items.
 */
public class DiffSetDiffUtilCallback extends DiffUtil.Callback {

    private final List<DiffSet> oldList;
    private final List<DiffSet> newList;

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

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        DiffSet oldSet = oldList.get(oldItemPosition);
        DiffSet newSet = newList.get(newItemPosition);
        // A row is identified by its currentSet when both rows have one, and otherwise by
        // landmarkSet when neither has a currentSet. A row with a currentSet never matches one
        // without, so an old landmark id 3 against a new current id 7 gives false.
        if (oldSet.currentSet != null &&
                newSet.currentSet != null) {
            return oldSet.currentSet._id == newSet.currentSet._id;
        } else if (oldSet.currentSet == null &&
                oldSet.landmarkSet != null &&
                newSet.currentSet == null &&
                newSet.landmarkSet != null) {
            return oldSet.landmarkSet._id == newSet.landmarkSet._id;
        }
        return false;
    }

    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        DiffSet oldSet = oldList.get(oldItemPosition);
        DiffSet newSet = newList.get(newItemPosition);
        if (oldSet.num != newSet.num) {
            return false;
        }
        // An absent set is compared as the text "null", so two rows missing the same set still
        // compare equal at this step.
        String oldFc = oldSet.currentSet == null ? "null" : oldSet.currentSet.getFingerprint();
        String newFc = newSet.currentSet == null ? "null" : newSet.currentSet.getFingerprint();
        if (!oldFc.equals(newFc)) {
            return false;
        }
        oldFc = oldSet.landmarkSet == null ? "null" : oldSet.landmarkSet.getFingerprint();
        newFc = newSet.landmarkSet == null ? "null" : newSet.landmarkSet.getFingerprint();
        return oldFc.equals(newFc);
    }
}
