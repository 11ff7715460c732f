/*
 * Renders one NoteItem into an ItemNoteBinding row and, as an ItemTouchHelperViewHolder, recolors
 * that row while it is dragged. NotesAdapter creates each holder once and calls bindView on every
 * bind, passing the adapter-wide drag-handle flag.
 */
package com.torlaria.gymup.note.presentation.notes

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.toHumanDateTime2
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperViewHolder
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemNoteBinding
import com.torlaria.gymup.note.domain.model.Note

class NoteHolder(val binding: ItemNoteBinding) : RecyclerView.ViewHolder(binding.root),
    ItemTouchHelperViewHolder {
    private val context: Context = binding.root.context

    fun bindView(noteItem: NoteItem, hideDragHandles: Boolean) {
        with(binding) {
            root.setBackgroundColorBySelected(noteItem.selected)
            val note = noteItem.note

            // Both text views are reset to GONE before each bind because holders are recycled, so
            // a row would otherwise keep a title or text from the previous note.
            tvTitle.visibility = View.GONE
            if (note.title != null) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = MyLib.getDotVal(note.color, note.title)
            }
            tvText.visibility = View.GONE
            if (note.text != null) {
                tvText.visibility = View.VISIBLE
                // The color is applied through getDotVal only once: to the title when one exists,
                // otherwise to the text. For example, a null title with non-null text gives the
                // colored form on tvText.
                if (note.title != null) {
                    tvText.text = note.text
                } else {
                    tvText.text = MyLib.getDotVal(note.color, note.text)
                }
            }

            ivDrag.visibility = if (hideDragHandles) View.GONE else View.VISIBLE
            // A null addingTime sets the text to null, which clears a time left over from a
            // recycled row.
            tvComposeTime.text = note.addingTime?.toHumanDateTime2(context)
        }
    }

    /**
     * Gray marks the row during a drag, and onItemClear resets it to color 0, which is fully
     * transparent.
     */
    override fun onItemSelected() {
        binding.root.setBackgroundColor(Color.GRAY)
    }

    override fun onItemClear() {
        binding.root.setBackgroundColor(0)
    }
}
