/*
 * Fills one program row from a ProgramItem and recolours the row while ItemTouchHelper is dragging
 * it. bindView hides each optional text view first and shows it only when its field is non-null.
 * RecyclerView reuses holders, so a row that once showed a description would otherwise keep it for
 * a program that has none. onItemSelected and onItemClear are called through the
 * ItemTouchHelperViewHolder interface.
 */
package com.torlaria.gymup.program.presentation.programs

import android.content.Context
import android.graphics.Color
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.toHumanDateTime2
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperViewHolder
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemProgramBinding
import com.torlaria.gymup.program.presentation.program.ProgramItem

class ProgramHolder(val binding: ItemProgramBinding) : RecyclerView.ViewHolder(binding.root),
    ItemTouchHelperViewHolder {
    private val context: Context = binding.root.context

    fun bindView(programItem: ProgramItem, selectMode: Boolean) {
        binding.root.setBackgroundColorBySelected(programItem.selected)
        // The info button appears only when the adapter was built in choose mode.
        binding.ibInfo.isVisible = selectMode

        val program = programItem.program
        binding.tvName.text = MyLib.getDotVal(program.color, program.name)

        binding.tvDescription.isVisible = false
        if (program.description != null) {
            binding.tvDescription.isVisible = true
            // Newlines are flattened for the one-line preview, so "Push\nPull" is shown as "Push
            // Pull".
            binding.tvDescription.text = program.description?.replace("\n", " ")
        }

        binding.tvComposeTime.isVisible = false
        if (program.addingTime != null) {
            val composeTime = program.addingTime!!
            binding.tvComposeTime.isVisible = true
            binding.tvComposeTime.text = composeTime.toHumanDateTime2(context)
        }

        binding.tvComment.isVisible = false
        if (program.comment != null) {
            binding.tvComment.isVisible = true
            binding.tvComment.text = program.comment
        }
    }

    override fun onItemSelected() {
        binding.root.setBackgroundColor(Color.GRAY)
    }

    override fun onItemClear() {
        // Colour int 0 is fully transparent. The row keeps no background colour until it is bound
        // again.
        binding.root.setBackgroundColor(0)
    }
}
