/*
 * Fills one day row from a DayItem and recolors it when the item-touch-helper callbacks fire.
 * bindView sets every view on each call, so a recycled holder keeps no text or visibility from an
 * earlier day.
 */
package com.torlaria.gymup.feature.program.presentation.program.main

import android.graphics.Color
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemDayBinding

class DayHolder(val binding : ItemDayBinding) :
    RecyclerView.ViewHolder(binding.root),
    ItemTouchHelperViewHolder {

    fun bindView(dayItem: DayItem, chooseMode: Boolean) = with(binding) {
        val day = dayItem.day
        root.setBackgroundColorBySelected(dayItem.selected)

        // Follows the chooseMode value the adapter passes in at bind time.
        ibInfo.isVisible = chooseMode

        tvName.text = MyLib.getDotVal(day.color, day.name)
        // Only null hides the description; an empty string leaves the view visible with no text.
        if (day.description == null) {
            tvDescription.isVisible = false
        }
        else {
            tvDescription.isVisible = true
            tvDescription.text = day.description
        }
        if (day.comment == null) {
            tvComment.isVisible = false
        }
        else {
            tvComment.isVisible = true
            tvComment.text = day.comment ?: ""
        }
    }

    /**
     * Paints the row gray, and it stays gray until onItemClear sets the background to transparent.
     */
    override fun onItemSelected() {
        binding.root.setBackgroundColor(Color.GRAY)
    }

    /**
     * Состояние – когда касание отпущено
     */
    override fun onItemClear() {
        // Fully transparent, which clears the grey set in onItemSelected.
        binding.root.setBackgroundColor(Color.TRANSPARENT)
    }
}
