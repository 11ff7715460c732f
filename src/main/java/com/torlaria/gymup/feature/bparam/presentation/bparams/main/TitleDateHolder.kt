/*
 * Binds a TitleDateItem to a header row, showing its title and, when present, its comment.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemBparamTitleByDateBinding

class TitleDateHolder(
    val binding: ItemBparamTitleByDateBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(titleDateItem: TitleDateItem) {
        binding.tvTitle.text = titleDateItem.title
        // Hiding first keeps a recycled row from showing a previous item's comment when this item
        // has none.
        binding.tvComment.visibility = View.GONE
        if (titleDateItem.comment != null) {
            binding.tvComment.visibility = View.VISIBLE
            binding.tvComment.text = titleDateItem.comment
        }
    }
}
