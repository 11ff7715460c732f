/*
 * Tells RecyclerView's DiffUtil how the comment list changed between two snapshots so that only
 * the changed rows are animated. Identity is judged by item type and, for comments, by their text.
 * Content equality is judged by fingerprints for comments and for the filter row.
 */
package com.torlaria.gymup.presentation.notebooks.comments;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.FilterItem;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

import java.util.List;

public class CommentDiffUtilCallback extends DiffUtil.Callback {
    /**
     * Old snapshot, normally the adapter's current items; the two lists are read and never changed
     * here.
     */
    private final List<Combinable> mOldList;
    private final List<Combinable> mNewList;

    public CommentDiffUtilCallback(List<Combinable> oldList, List<Combinable> newList) {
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
        Combinable oldComb = mOldList.get(oldItemPosition);
        Combinable newComb = mNewList.get(newItemPosition);

        // A row whose type changed, such as the hint row being replaced by the first comment, is
        // never treated as the same item.
        if (oldComb.getItemType() != newComb.getItemType()) {
            return false;
        }
        if (oldComb instanceof Comment && newComb instanceof Comment) {
            // Comments are keyed by their text; TextUtils.equals also treats two null texts as
            // equal.
            return TextUtils.equals(((Comment) oldComb).comment, ((Comment) newComb).comment);
        }
        // Other rows of the same type count as the same item: the list holds at most one filter
        // row and one hint row.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Combinable oldComb = mOldList.get(oldItemPosition);
        Combinable newComb = mNewList.get(newItemPosition);

        if (oldComb instanceof Comment && newComb instanceof Comment) {
            // Matching fingerprints mean the row need not be rebound; a change in favorite state
            // or use count would show up here only if the fingerprint covers it.
            return ((Comment) oldComb).getFingerprint().equals(((Comment) newComb).getFingerprint());
        }
        if (oldComb instanceof FilterItem && newComb instanceof FilterItem) {
            return ((FilterItem) oldComb).getFingerprint().equals(((FilterItem) newComb).getFingerprint());
        }
        // Rows with no fingerprint, such as the hint, never need rebinding.
        return true;
    }
}
