/*
 * Tells DiffUtil how two note lists relate: rows are matched by note id, and a matched row is
 * rebound only when its Note compares unequal to the new one.
 */
package com.torlaria.gymup.presentation.notebooks.note

import androidx.recyclerview.widget.DiffUtil

import com.torlaria.gymup.feature.note.domain.model.Note

class NoteDiffUtilCallback(
    private val mOldList: List<Note>,
    private val mNewList: List<Note>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Identity rests on the id alone, so a note whose every other field changed still counts
        // as the same row and gets a content update rather than a remove and insert.
        return mOldList[oldItemPosition].id == mNewList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition] == mNewList[newItemPosition]
    }
}
