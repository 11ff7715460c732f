/*
 * Fills one comment row: selection background, comment text, a usage note, and a star drawable
 * chosen by the favorite flag.
 */
package com.torlaria.gymup.feature.comment.presentation

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemCommentBinding
import com.torlaria.gymup.feature.comment.domain.Comment

class CommentHolder(val binding: ItemCommentBinding) : RecyclerView.ViewHolder(binding.root) {

    private val context = binding.root.context

    fun bindView(comment: Comment) {
        binding.root.setBackgroundColorBySelected(comment.selected)
        binding.tvComment.text = comment.text
        // The note is hidden first so a recycled row that showed it for an earlier comment does
        // not keep it; with usedAmount 1 it stays gone, with 3 it is shown.
        binding.tvInfo.isGone = true
        if (comment.usedAmount > 1) {
            binding.tvInfo.isVisible = true
            binding.tvInfo.text = context.getString(R.string.comment_usedAmount_msg, comment.usedAmount)
        }
        // favorite is compared to true, so a null value gets the contrast star just like false.
        binding.ivFavoriteIndicator.setImageResource(
            if (comment.favorite == true) R.drawable.ic_star_yellow_24dp
            else R.drawable.ic_star_contrast_24dp
        )
    }
}
