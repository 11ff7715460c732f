/*
 * Binds notes into item_note rows through NoteHolder, passing each row its selection state and a
 * drag-handle flag that all rows share.
 */
package com.torlaria.gymup.note.presentation

import android.view.View

import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter
import com.torlaria.gymup.note.domain.model.Note

class NotesAdapter : MyRecyclerBindableAdapter<Note, NoteHolder>() {

  private var actionListener: NoteHolder.ActionListener? = null
  private var hideDragHandles: Boolean = false

  override fun layoutId(type: Int): Int {
    return R.layout.item_note
  }

  override fun viewHolder(view: View, type: Int): NoteHolder {
    // The listener is read only when a holder is created, so setActionListener must run before
    // holders exist, and later calls do not reach holders already made.
    return NoteHolder(view, actionListener)
  }

  override fun onBindItemViewHolder(viewHolder: NoteHolder, position: Int, type: Int) {
    val note: Note = getItem(position) as Note
    // A position with no entry in the selection is bound as unselected.
    viewHolder.bindView(note, mSelectedItems.get(position, false), hideDragHandles)
  }

  fun setActionListener(actionListener: NoteHolder.ActionListener?) {
    this.actionListener = actionListener
  }

  fun hideDragHandles() {
    // The flag only ever turns on here, and rows already bound keep their handles until they are
    // bound again.
    this.hideDragHandles = true
  }
}
