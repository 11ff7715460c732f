/*
 * Binds a section header for photos grouped by date. It shows the title, and shows the comment
 * only when there is one.
 */
package com.torlaria.gymup.bphoto.presentation.bphotos

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.bphoto.domain.TitleDateItem
import com.torlaria.gymup.databinding.ItemBparamTitleByDateBinding

class TitleDateHolder(
    val binding: ItemBparamTitleByDateBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(titleDateItem: TitleDateItem) {
        with(binding) {
            tvTitle.text = titleDateItem.title

            // The comment is hidden first so that a recycled holder does not keep showing the
            // previous item's comment when this item has a null comment.
            tvComment.isVisible = false

            titleDateItem.comment?.let {
                tvComment.isVisible = true
                tvComment.text = titleDateItem.comment
            }
        }
    }
}
