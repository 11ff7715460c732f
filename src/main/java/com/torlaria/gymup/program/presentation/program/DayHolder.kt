/*
 * Draws one DayItem as a row of the days list and changes the row's background on selection
 * events. bindView colours the background by the item's selected flag, shows the info button only
 * in choose mode, and shows description and comment only when they are non-null. onItemSelected
 * and onItemClear set the row gray and then transparent, overriding the colour bindView chose
 * until the row is bound again.
 */
package com.torlaria.gymup.program.presentation.program

import android.graphics.Color
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperViewHolder
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemDayBinding
import com.torlaria.gymup.program.domain.entity.Day

class DayHolder(val binding: ItemDayBinding) :
  RecyclerView.ViewHolder(binding.root), ItemTouchHelperViewHolder {

  fun bindView(dayItem: DayItem, chooseMode: Boolean) {
    val binding = binding
    binding.root.setBackgroundColorBySelected(dayItem.selected)
    binding.ibInfo.isVisible = chooseMode

    with(dayItem.day) {
      binding.tvName.text = MyLib.getDotVal(this.color, this.name)
      // Both branches set visibility because holders are reused: a row that hid the description
      // for one day must show it again for the next day that has one.
      if (description == null) {
        binding.tvDescription.visibility = View.GONE
      } else {
        binding.tvDescription.visibility = View.VISIBLE
        binding.tvDescription.text = description
      }
      if (comment == null) {
        binding.tvComment.visibility = View.GONE
      } else {
        binding.tvComment.visibility = View.VISIBLE
        binding.tvComment.text = comment ?: ""
      }
    }
  }

  override fun onItemSelected() {
    binding.root.setBackgroundColor(Color.GRAY)
  }

  override fun onItemClear() {
    // Colour 0 is fully transparent, not the selected colour, so a selected item loses its
    // highlight here until rebound.
    binding.root.setBackgroundColor(0)
  }
}
