/*
 * Tells DiffUtil how the previous and updated lists of comment and filter rows relate, so only
 * real changes are redrawn. Identity is decided by item type and, for comments, by the text.
 * Content equality is decided by each item's fingerprint.
 */
package com.torlaria.gymup.comment.ui;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.comment.model.Comment;
import com.torlaria.gymup.comment.model.FilterItem;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;

import java.util.List;

/**
 * Класс-помощник, который сравнивает старый и новый списки элементов
 */
public class CommentDiffUtilCallback extends DiffUtil.Callback {
    private final List<Combinable> mOldList;
    private final List<Combinable> mNewList;

    public CommentDiffUtilCallback(List<Combinable> mOldList, List<Combinable> mNewList) {
        this.mOldList = mOldList;
        this.mNewList = mNewList;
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
        Combinable oldItem = mOldList.get(oldItemPosition);
        Combinable newItem = mNewList.get(newItemPosition);

        // Rows of different view types are never the same item, so a comment never matches the
        // filter card.
        if (oldItem.getItemType() != newItem.getItemType())
            return false;

        // Comments keep their identity by text alone, so a changed usage count keeps the row and
        // only rebinds it.
        if (oldItem instanceof Comment && newItem instanceof Comment)
            return TextUtils.equals(((Comment) oldItem).comment, ((Comment) newItem).comment);

        // Any other pair of the same type, such as two filter cards, counts as one item.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Combinable oldItem = mOldList.get(oldItemPosition);
        Combinable newItem = mNewList.get(newItemPosition);

        // Example: "ok" of type 4 used 2 then 3 times gives "4ok2" and "4ok3", so the row is
        // rebound.
        if (oldItem instanceof Comment && newItem instanceof Comment)
            return ((Comment) oldItem).getFingerprint().equals(((Comment) newItem).getFingerprint());

        if (oldItem instanceof FilterItem && newItem instanceof FilterItem)
            return ((FilterItem) oldItem).getFingerprint().equals(((FilterItem) newItem).getFingerprint());

        return true;
    }
}
