/*
 * Tells DiffUtil how two snapshots of the photo list relate. Items of different types never match,
 * photos match by _id and ThBPose titles by their ThBPose _id. Any other pair of the same type
 * counts as the same item. Contents are compared by fingerprint for photos and date titles, and
 * every other kind counts as unchanged.
 */
package com.torlaria.gymup.bphoto.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.bphoto.model.BPhoto;
import com.torlaria.gymup.bphoto.model.TitleBPoseItem;
import com.torlaria.gymup.bphoto.model.TitleDateItem;
import com.torlaria.gymup.bpose.model.ThBPose;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;

import java.util.List;

public class BPhotoDiffUtilCallback extends DiffUtil.Callback {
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

        int oldType = oldItem.getItemType();
        int newType = newItem.getItemType();
        // The type check comes first, so the class tests below only compare like with like.
        if (oldType != newType) return false;

        if (oldItem instanceof BPhoto && newItem instanceof BPhoto) {
            return ((BPhoto)oldItem)._id == ((BPhoto)newItem)._id;
        }
        if (oldItem instanceof TitleBPoseItem && newItem instanceof TitleBPoseItem) {
            ThBPose oldPose =  ((TitleBPoseItem)oldItem).getThBPose();
            ThBPose newPose =  ((TitleBPoseItem)newItem).getThBPose();

            if (oldPose == null && newPose != null) return false;
            if (oldPose != null && newPose == null) return false;
            // Two title items without a ThBPose count as the same.
            if (oldPose == null && newPose == null) return true;

            return oldPose._id == newPose._id;
        }
        // Any two items of another shared type match here. A date title whose text changed is
        // still caught by areContentsTheSame through its fingerprint.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Combinable oldItem = oldList.get(oldItemPosition);
        Combinable newItem = newList.get(newItemPosition);

        // Photo fingerprints include the selection flag, so toggling selection redraws the row.
        if (oldItem instanceof BPhoto && newItem instanceof BPhoto) {
            return ((BPhoto)oldItem).getFingerprint().equals(
                    ((BPhoto)newItem).getFingerprint());
        }
        if (oldItem instanceof TitleDateItem && newItem instanceof TitleDateItem) {
            return ((TitleDateItem)oldItem).getFingerprint().equals(
                    ((TitleDateItem)newItem).getFingerprint());
        }
        return true;
    }
}
