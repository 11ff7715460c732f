/*
 * Shows NoteItem rows, diffs updates by note id, and forwards clicks, long clicks, drag starts and
 * moves to an optional listener. On each bind the row's root view is tagged with its current
 * NoteItem. The click listeners are set once per holder, and they read that tag to get the item at
 * click time.
 */
package com.torlaria.gymup.feature.note.presentation.notes

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemNoteBinding

class NotesAdapter(
    val hideDragHandles: Boolean
) : ListAdapter<NoteItem, NoteHolder>(DiffUtilCallback()),
    ItemTouchHelperAdapter {

    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(noteItem: NoteItem)
        fun onItemLongClick(noteItem: NoteItem)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun onItemDrag(viewHolder: NoteHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteHolder {
        val binding = ItemNoteBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        val holder = NoteHolder(binding)

        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as NoteItem)
        }

        binding.root.setOnLongClickListener {
            actionListener?.onItemLongClick(it.tag as NoteItem)
            true
        }

        // Only ACTION_DOWN on the handle starts a drag and consumes the event; other actions are
        // left unhandled.
        binding.ivDrag.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                actionListener?.onItemDrag(holder)
                true
            } else {
                false
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: NoteHolder, position: Int) {
        val item = getItem(position)
        holder.binding.root.tag = item
        holder.bindView(item, hideDragHandles)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Targets at NO_POSITION or past the end of the list are ignored. With 5 items, a move to
        // 4 is passed on and a move to 5 is dropped. The listener hears of the move before the row
        // animates, and currentList itself is not reordered here.
        if (!(toPosition == RecyclerView.NO_POSITION || toPosition >= currentList.size)) {
            actionListener?.onItemMoved(fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }
        return true
    }

    override fun onItemDismiss(position: Int) {
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<NoteItem>() {
        override fun areItemsTheSame(
            oldItem: NoteItem,
            newItem: NoteItem
        ): Boolean {
            // Matching ids mean the same note, so edits animate as changes rather than as a
            // removal plus an insertion.
            return oldItem.note.id == newItem.note.id
        }

        override fun areContentsTheSame(
            oldItem: NoteItem,
            newItem: NoteItem,
        ): Boolean {
            // Data class equality compares both the note and the selected flag, so toggling
            // selection rebinds the row.
            return oldItem == newItem
        }
    }
}
