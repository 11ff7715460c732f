/*
 * Lets DiffUtil compare an old and a new list of Program objects. Two entries count as the same
 * program when their _id values match, and their contents are equal when getFingerprint returns
 * equal values.
 */
package com.torlaria.gymup.presentation.notebooks.program;

import androidx.recyclerview.widget.DiffUtil;

import com.torlaria.gymup.data.legacy.notebooks.program.Program;

import java.util.List;

public class ProgramDiffUtilCallback extends DiffUtil.Callback {
    private final List<Program> mOldList;
    private final List<Program> mNewList;


    public ProgramDiffUtilCallback(List<Program> oldList, List<Program> newList) {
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
        Program oldProgram = mOldList.get(oldItemPosition);
        Program newProgram = mNewList.get(newItemPosition);
        // A null on either side never matches, so DiffUtil treats such entries as removed or
        // inserted.
        return oldProgram != null && newProgram != null && oldProgram._id == newProgram._id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Program oldProgram = mOldList.get(oldItemPosition);
        Program newProgram = mNewList.get(newItemPosition);

        // DiffUtil calls this only for pairs that areItemsTheSame accepted, so neither program is
        // null here.
        return oldProgram.getFingerprint().equals(newProgram.getFingerprint());
    }
}
