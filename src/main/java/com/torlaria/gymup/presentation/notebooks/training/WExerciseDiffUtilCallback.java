/*
 * Lets RecyclerView's DiffUtil compare two lists of workout exercises: rows match by id and count
 * as unchanged when their fingerprints are equal.
 */
package com.torlaria.gymup.presentation.notebooks.training;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.training.WExercise;

import java.util.List;

/**
 * Сравнивает старый и новый списки упражнений тренировки для обновления адаптера
 */
public class WExerciseDiffUtilCallback extends DiffUtil.Callback {
    private final List<WExercise> oldList, newList;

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
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        WExercise itemOld = oldList.get(oldItemPosition);
        WExercise itemNew = newList.get(newItemPosition);
        // Null entries never match, so DiffUtil treats them as removed and inserted.
        return itemOld != null && itemNew != null && itemOld.id == itemNew.id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        WExercise itemOld = oldList.get(oldItemPosition);
        WExercise itemNew = newList.get(newItemPosition);
        // DiffUtil calls this only for pairs already matched by areItemsTheSame, so both items are
        // non-null here.
        return itemOld.getFingerprint().equals(itemNew.getFingerprint());
    }
}
