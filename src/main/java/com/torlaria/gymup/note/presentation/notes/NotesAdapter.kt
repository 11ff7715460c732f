/*
 * Feeds a list of NoteItem into NoteHolder rows, diffs updates by note id and then content, and
 * forwards clicks, long clicks, drag starts and moves to one ActionListener. Listeners are
 * attached once per holder in onCreateViewHolder. They read the item from the root view's tag,
 * which onBindViewHolder refreshes on every bind.
 */
package com.torlaria.gymup.note.presentation.notes

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperAdapter
import com.torlaria.gymup.databinding.ItemNoteBinding

class NotesAdapter(val hideDragHandles: Boolean) :
    ListAdapter<NoteItem, NoteHolder>(DiffUtilCallback()), ItemTouchHelperAdapter {

    /**
     * Nullable, so events are silently dropped while no listener is set.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemNoteBinding.inflate(inflater, parent, false)
        val noteHolder = NoteHolder(binding)

        // The item is read from the tag at click time, so it is always the item the holder was
        // last bound to.
        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as NoteItem)
        }
        binding.root.setOnLongClickListener {
            actionListener?.onItemLongClick(it.tag as NoteItem)
            // Returning true consumes the long press so no ordinary click follows it.
            true
        }
        binding.ivDrag.setOnTouchListener { _, event ->
            when (event.action) {
                // Only the press on the drag handle starts a drag, and returning true claims that
                // touch sequence. Other actions return false.
                MotionEvent.ACTION_DOWN -> {
                    actionListener?.onItemDrag(noteHolder)
                    true
                }
                else                    -> false
            }
        }
        return noteHolder
    }

    override fun onBindViewHolder(holder: NoteHolder, position: Int) {
        val noteItem = getItem(position)
        holder.binding.root.tag = noteItem
        holder.bindView(noteItem, hideDragHandles)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Rejects a target of -1 or past the end. For example, with 5 items a toPosition of 5 is
        // ignored, yet true is still returned. The listener is told before the row move is
        // animated.
        if (toPosition != -1 && toPosition < currentList.size) {
            actionListener?.onItemMoved(fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }
        return true
    }

    override fun onItemDismiss(position: Int) {
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<NoteItem>() {
        override fun areItemsTheSame(oldItem: NoteItem, newItem: NoteItem): Boolean {
            // Identity is the note id, so an edited note with the same id is treated as a change,
            // not a removal plus insertion.
            return oldItem.note.id == newItem.note.id
        }

        override fun areContentsTheSame(oldItem: NoteItem, newItem: NoteItem): Boolean {
            // NoteItem's data-class equality compares both note and selected, so toggling
            // selection alone rebinds the row.
            return oldItem == newItem
        }

    }

    interface ActionListener {
        fun onItemClick(noteItem: NoteItem)
        fun onItemLongClick(noteItem: NoteItem)
        fun onItemDrag(viewHolder: NoteHolder)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }
}
