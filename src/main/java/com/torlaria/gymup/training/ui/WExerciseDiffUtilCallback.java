/*
 * Compares two WExercise lists for DiffUtil. Rows are matched by id, and a matched row is redrawn
 * only when its fingerprint string changed.
 */
package com.torlaria.gymup.training.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.training.model.WExercise;

import java.util.List;

public class WExerciseDiffUtilCallback extends DiffUtil.Callback {

    private final List<WExercise> oldList;
    private final List<WExercise> newList;

    public WExerciseDiffUtilCallback(List<WExercise> oldList, List<WExercise> newList) {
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
    public boolean areItemsTheSame(int oldPos, int newPos) {
        final WExercise oldItem = oldList.get(oldPos);
        final WExercise newItem = newList.get(newPos);
        // A null entry on either side never matches, so it is treated as removed or inserted.
        return oldItem != null && newItem != null && oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        final WExercise oldItem = oldList.get(oldPos);
        final WExercise newItem = newList.get(newPos);
        // DiffUtil calls this only for pairs that areItemsTheSame accepted, so both items are
        // non-null here. Any change that should redraw a row must alter getFingerprint.
        return oldItem.getFingerprint().equals(newItem.getFingerprint());
    }

}
