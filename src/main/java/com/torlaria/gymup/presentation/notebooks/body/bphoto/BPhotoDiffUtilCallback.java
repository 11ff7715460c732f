/*
 * Compares an old and a new snapshot of the photo list so DiffUtil can work out inserts, removals,
 * moves and changes. Identity is checked by item type first, then by id for photos and pose
 * titles. Content is compared through fingerprints for photos and date titles only.
 */
package com.torlaria.gymup.presentation.notebooks.body.bphoto;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.handbooks.bpose.ThBPose;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.BPhoto;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.TitleBPoseItem;
import com.torlaria.gymup.data.legacy.notebooks.body.bphoto.TitleDateItem;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

import java.util.List;

/**
 * Provides boolean methods that are used by DiffUtil to deduce changes between old and new list.
 */
public class BPhotoDiffUtilCallback extends DiffUtil.Callback {
    /**
     * Both lists are held by reference, so neither may change while DiffUtil is running.
     */
    private final List<Combinable> oldList;
    private final List<Combinable> newList;

    public BPhotoDiffUtilCallback(List<Combinable> oldList, List<Combinable> newList) {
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
        Combinable oldItem = oldList.get(oldItemPosition);
        Combinable newItem = newList.get(newItemPosition);

        // different types
        if (oldItem.getItemType() != newItem.getItemType()) {
            return false;
        }

        // if type is TYPE_BPHOTO
        if (oldItem instanceof BPhoto && newItem instanceof BPhoto) {
            BPhoto oldBPhoto = (BPhoto) oldItem;
            BPhoto newBPhoto = (BPhoto) newItem;

            return (oldBPhoto._id == newBPhoto._id);
        }
        // if type is TYPE_TITLE_POSE
        else if (oldItem instanceof TitleBPoseItem && newItem instanceof TitleBPoseItem) {
            ThBPose thBPose1 = ((TitleBPoseItem) oldItem).getThBPose();
            ThBPose thBPose2 = ((TitleBPoseItem) newItem).getThBPose();

            // Pose titles with no ThBPose match only each other, so two pose-less title rows count
            // as the same item.
            if (thBPose1 == null && thBPose2 != null) return false;
            if (thBPose1 != null && thBPose2 == null) return false;
            if (thBPose1 == null && thBPose2 == null) return true;

            return (thBPose1._id == thBPose2._id);
        }

        // otherwise
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Combinable oldItem = oldList.get(oldItemPosition);
        Combinable newItem = newList.get(newItemPosition);

        // Photos and date titles are equal only when their fingerprints match; the old item's
        // fingerprint must be non-null for equals to be called on it.
        if (oldItem instanceof BPhoto && newItem instanceof BPhoto) {
            return ((BPhoto) oldItem).getFingerprint().equals(((BPhoto) newItem).getFingerprint());
        }
        if (oldItem instanceof TitleDateItem && newItem instanceof TitleDateItem) {
            return ((TitleDateItem) oldItem).getFingerprint().equals(((TitleDateItem) newItem).getFingerprint());
        }
        // Pose titles, filters and all other rows are reported unchanged, so DiffUtil never
        // rebinds them for content alone.
        return true;
    }

}
