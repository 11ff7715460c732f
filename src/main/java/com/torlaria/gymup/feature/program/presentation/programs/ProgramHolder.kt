/*
 * Draws one program row of the list and reacts to selection callbacks from the item touch helper.
 * bindView sets the visibility of each optional view on every call. Holders are recycled, so a row
 * would otherwise keep views that an earlier program turned on. bindView sets the background from
 * the selection flag. The touch-helper callbacks then replace it with gray while the row is held
 * and with transparent when it is released.
 */
package com.torlaria.gymup.feature.program.presentation.programs

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.core.toHumanDateTime2
import com.torlaria.gymup.databinding.ItemProgramBinding
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramItem

class ProgramHolder(
    val binding: ItemProgramBinding
) : RecyclerView.ViewHolder(binding.root), ItemTouchHelperViewHolder {
    private val context: Context = binding.root.context

    fun bindView(programItem: ProgramItem, selectMode: Boolean) {
        with(binding) {
            root.setBackgroundColorBySelected(programItem.selected)

            // The info button is shown only in select mode. The adapter passes its chooseMode flag
            // as selectMode.
            ibInfo.visibility = if (selectMode) View.VISIBLE else View.GONE

            val program = programItem.program

            // The title text is built from both the program's colour and its name.
            tvName.text = MyLib.getDotVal(program.color, program.name)

            // The view is hidden first and shown only when a description exists. Line breaks are
            // turned into spaces so the description shows as a single run of text.
            tvDescription.visibility = View.GONE
            if (program.description != null) {
                tvDescription.visibility = View.VISIBLE
                tvDescription.text = program.description?.replace("\n", " ")
            }

            // Both views are reset, so a program with no addingTime leaves them hidden.
            tvComposeTime.visibility = View.GONE
            tvNew.visibility = View.GONE
            program.addingTime?.let { addingTime ->
                tvComposeTime.visibility = View.VISIBLE
                tvComposeTime.text = addingTime.toHumanDateTime2(context)
                // Programs added within the last 10 minutes are marked as new
                tvNew.visibility = if (addingTime.diffToNow() < 600000) View.VISIBLE else View.GONE
            }

            // The comment view is reset the same way and shown only when a comment is present.
            tvComment.visibility = View.GONE
            if (program.comment != null) {
                tvComment.visibility = View.VISIBLE
                tvComment.text = program.comment
            }
        }
    }

    /**
     * Gray replaces the selection colour from bindView while the touch helper holds this row.
     */
    override fun onItemSelected() {
        binding.root.setBackgroundColor(Color.GRAY)
    }

    /**
     * The transparent color also drops the selection color set in bindView until the row is bound
     * again.
     */
    override fun onItemClear() {
        binding.root.setBackgroundColor(Color.TRANSPARENT)
    }
}
