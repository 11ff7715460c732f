/*
 * Binds Note items to item_note rows. Each row gets the item, its selection flag from
 * mSelectedItems (false when absent) and the shared drag-handle flag.
 */
package com.torlaria.gymup.presentation.notebooks.note

import android.view.View
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.note.domain.model.Note
import com.torlaria.gymup.presentation.base.adapter.MyRecyclerBindableAdapter

class NotesAdapter : MyRecyclerBindableAdapter<Note, NoteHolder>() {

    private var mActionListener: NoteHolder.ActionListener? = null
    private var mIsHideDragHandles = false

    override fun layoutId(type: Int): Int {
        return R.layout.item_note
    }

    override fun viewHolder(view: View, type: Int): NoteHolder {
        // The listener is captured when the holder is created, so a later setActionListener does
        // not reach existing holders.
        return NoteHolder(view, mActionListener)
    }

    override fun onBindItemViewHolder(viewHolder: NoteHolder, position: Int, type: Int) {
        viewHolder.bindView(
            getItem(position),
            mSelectedItems.get(position, false),
            mIsHideDragHandles
        )

    }

    fun setActionListener(actionListener: NoteHolder.ActionListener?) {
        mActionListener = actionListener
    }

    /**
     * One-way: nothing resets the flag. This method does not rebind rows, so only rows bound
     * afterwards hide their handles.
     */
    fun hideDragHandles() { mIsHideDragHandles = true }
}
