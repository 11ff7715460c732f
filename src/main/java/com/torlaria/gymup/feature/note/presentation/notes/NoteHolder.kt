/*
 * Binds one note row. Title and text are shown only when present, and a colored dot goes before
 * whichever of them comes first. The drag handle is toggled and the adding time formatted. The
 * background follows the selected flag on bind, turns gray during a drag and is cleared when the
 * drag ends.
 */
package com.torlaria.gymup.feature.note.presentation.notes

import android.content.Context
import android.graphics.Color
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.core.toHumanDateTime2
import com.torlaria.gymup.databinding.ItemNoteBinding

class NoteHolder(val binding: ItemNoteBinding) : RecyclerView.ViewHolder(binding.root),
    ItemTouchHelperViewHolder {
    private val context: Context = binding.root.context

    fun bindView(noteItem: NoteItem, hideDragHandles: Boolean) {
        binding.root.setBackgroundColorBySelected(noteItem.selected)

        val note = noteItem.note
        // Both views are hidden first because holders are recycled, and a row reused from a titled
        // note must not keep the old title.
        binding.tvTitle.isGone = true
        note.title?.let { title ->
            binding.tvTitle.isVisible = true
            binding.tvTitle.text = MyLib.getDotVal(note.color, title)
        }
        binding.tvText.isGone = true
        note.text?.let { text ->
            binding.tvText.isVisible = true
            // When a title exists the dot is already on the title, so the text is shown plain.
            if (note.title != null)
                binding.tvText.text = text
            else
                binding.tvText.text = MyLib.getDotVal(note.color, text)
        }
        binding.ivDrag.isGone = hideDragHandles
        binding.tvComposeTime.text = note.addingTime?.toHumanDateTime2(context)
    }

    override fun onItemSelected() {
        binding.root.setBackgroundColor(Color.GRAY)
    }

    override fun onItemClear() {
        // Color 0 is transparent, so the selected background is lost until the row is bound again.
        binding.root.setBackgroundColor(0)
    }
}
