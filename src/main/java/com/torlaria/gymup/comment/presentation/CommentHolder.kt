package com.torlaria.gymup.comment.presentation

import android.content.Context
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemCommentBinding

/**
 * Binds one Comment row; each field is set on every bind because the holder is recycled across
 * different comments.
 */
class CommentHolder(val binding: ItemCommentBinding) : RecyclerView.ViewHolder(binding.root) {

    private val context: Context = binding.root.context

    // === Public methods
    fun bindView(comment: Comment) {
        binding.root.setBackgroundColorBySelected(comment.selected)

        binding.tvComment.text = comment.text

        // Hidden first so a recycled row never keeps the previous comment's count; e.g. usedAmount
        // 1 stays hidden, 3 shows the message with 3.
        binding.tvInfo.isGone = true
        if (comment.usedAmount > 1) {
            binding.tvInfo.isVisible = true
            binding.tvInfo.text = context.getString(
                R.string.comment_usedAmount_msg,
                comment.usedAmount
            )
        }

        // Always set in both branches, so a reused row never keeps the old star.
        binding.ivFavoriteIndicator.setImageResource(
            if (comment.favorite) {
                R.drawable.ic_star_yellow_24dp
            } else {
                R.drawable.ic_star_contrast_24dp
            }
        )
    }
}
