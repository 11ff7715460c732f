/*
 * Binds the header row for photos grouped by date, showing the title and a comment line only when
 * the item has a comment.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemBparamTitleByDateBinding
import com.torlaria.gymup.feature.bphoto.domain.TitleDateItem

class TitleDateHolder(
    val binding: ItemBparamTitleByDateBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun bindView(titleDateItem: TitleDateItem) {
        with(binding) {
            tvTitle.text = titleDateItem.title
            // The comment is hidden first so that a reused row bound earlier with a comment
            // doesn't keep showing it when this item has none.
            tvComment.isVisible = false

            if (titleDateItem.comment != null) {
                tvComment.isVisible = true
                tvComment.text = titleDateItem.comment
            }
        }
    }
}
