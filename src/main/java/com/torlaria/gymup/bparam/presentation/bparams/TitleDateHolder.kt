/*
 * Shows the title of a date group heading, with an optional comment below it.
 */
package com.torlaria.gymup.bparam.presentation.bparams

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemBparamTitleByDateBinding

class TitleDateHolder(
    val binding: ItemBparamTitleByDateBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(titleDateItem: TitleDateItem) {
        binding.run {
            tvTitle.text = titleDateItem.title
            // Hidden first so a reused holder doesn't keep an earlier row's comment; a non-null
            // comment shows it, even when it is empty.
            tvComment.visibility = View.GONE
            if (titleDateItem.comment != null) {
                tvComment.visibility = View.VISIBLE
                tvComment.text = titleDateItem.comment
            }
        }
    }
}
