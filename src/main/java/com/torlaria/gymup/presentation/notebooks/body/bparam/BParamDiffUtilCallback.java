package com.torlaria.gymup.presentation.notebooks.body.bparam;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.TitleBParamItem;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.TitleDateItem;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

import java.util.List;

/**
 * Tells DiffUtil how two snapshots of the Combinable list relate, so the list can be updated
 * without a full refresh. areItemsTheSame decides identity by type code and then by database id.
 * areContentsTheSame decides whether a matched row needs rebinding by comparing fingerprint
 * strings.
 */
public class BParamDiffUtilCallback extends DiffUtil.Callback {

    private final List<Combinable> oldList;
    private final List<Combinable> newList;

    public BParamDiffUtilCallback(List<Combinable> oldList, List<Combinable> newList){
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
        // Different type codes are always different items. Measurements match on their _id, and
        // parameter titles match on the _id of their handbook entry. Any other same-type pair
        // counts as the same item, so two date titles are matched, and a changed date then shows
        // up as a contents change.
        if (oldItem.getItemType() != newItem.getItemType()) return false;
        if (oldItem instanceof BParam && newItem instanceof BParam) {
            return ((BParam) oldItem)._id == ((BParam)newItem)._id;
        }
        if (oldItem instanceof TitleBParamItem && newItem instanceof TitleBParamItem) {
            return ((TitleBParamItem)oldItem).getThBParam()._id == ((TitleBParamItem)newItem).getThBParam()._id;
        }
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Combinable oldItem = oldList.get(oldItemPosition);
        Combinable newItem = newList.get(newItemPosition);
        // Only measurements and date titles compare fingerprints. Every other matched pair reports
        // unchanged contents and is not rebound by the diff.
        if (oldItem instanceof BParam && newItem instanceof BParam) {
            return ((BParam) oldItem).getFingerprint().equals(((BParam)newItem).getFingerprint());
        }
        if (oldItem instanceof TitleDateItem && newItem instanceof TitleDateItem) {
            return ((TitleDateItem) oldItem).getFingerprint().equals(((TitleDateItem)newItem).getFingerprint());
        }
        return true;
    }
}
