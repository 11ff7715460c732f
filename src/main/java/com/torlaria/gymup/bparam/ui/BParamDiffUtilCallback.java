/*
 * Tells DiffUtil how two snapshots of the mixed list relate, so RecyclerView updates only the rows
 * that moved or changed. Identity is decided first by item type, then by database id for
 * measurements and parameter headers. Content equality uses fingerprints for measurements and date
 * headers.
 */
package com.torlaria.gymup.bparam.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.bparam.model.BParam;
import com.torlaria.gymup.bparam.model.TitleBParamItem;
import com.torlaria.gymup.bparam.model.TitleDateItem;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;

import java.util.List;

/**
 * Вспомогательный класс, который сравнивает списки до и после изменений и обновляет RecyclerView
 * соответствующим образом
 */
public class BParamDiffUtilCallback extends DiffUtil.Callback {
    private final List<Combinable> oldList;
    private final List<Combinable> newList;

    public BParamDiffUtilCallback(List<Combinable> oldList, List<Combinable> newList) {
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
        Combinable oldCombinable = oldList.get(oldItemPosition);
        Combinable newCombinable = newList.get(newItemPosition);
        // Rows of different types are never the same, which also keeps the casts below valid.
        if (oldCombinable.getItemType() != newCombinable.getItemType()) return false;
        if (oldCombinable instanceof BParam && newCombinable instanceof BParam) {
            return ((BParam) oldCombinable)._id == ((BParam) newCombinable)._id;
        }
        if (oldCombinable instanceof TitleBParamItem && newCombinable instanceof TitleBParamItem) {
            return ((TitleBParamItem) oldCombinable).getThBParam()._id ==
                    ((TitleBParamItem) newCombinable).getThBParam()._id;
        }
        // Any other matching pair of types, such as the filter, a date header, the spacer or the
        // hint, counts as one item. For example, the single filter row at position 0 in both lists
        // is matched, and only its contents are compared.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Combinable oldCombinable = oldList.get(oldItemPosition);
        Combinable newCombinable = newList.get(newItemPosition);
        // Example: a measurement with _id 5 whose size changed keeps its identity but yields a
        // different fingerprint, so its row is rebound in place instead of removed and reinserted.
        if (oldCombinable instanceof BParam && newCombinable instanceof BParam) {
            return ((BParam) oldCombinable).getFingerprint().equals(((BParam) newCombinable).getFingerprint());
        }
        if (oldCombinable instanceof TitleDateItem && newCombinable instanceof TitleDateItem) {
            return ((TitleDateItem) oldCombinable).getFingerprint().equals(((TitleDateItem) newCombinable).getFingerprint());
        }
        // Parameter headers and the remaining types are always reported unchanged, so an edit that
        // keeps a header's id does not rebind that row through the diff.
        return true;
    }
}
