/*
 * Shows one comment as a list row: its text, a use count when it was used more than once, and a
 * star for its favourite flag, with the background tinted by its selected state. bindView stores
 * the comment it draws, so the star handler set up by the secondary constructor can flip and save
 * that same object and then redraw. Holders built from a bare binding get no click handlers, so
 * their creator must wire clicks.
 */
package com.torlaria.gymup.comment.presentation

import android.content.Context
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemCommentBinding
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo

class CommentHolder(val binding: ItemCommentBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Taken once from the root view and used only to format the use-count message.
     */
    private val context: Context = binding.root.context
    /**
     * Null until the first bindView; the star click returns early while it is null.
     */
    private var comment: Comment? = null

    /**
     * A row of item_comment for CommentsAdapter: a click or long click reports the row's position
     * to [listener]; the star turns the comment's favourite mark over and saves it in [commentRepo].
     */
    constructor(
        context: Context,
        view: View,
        commentRepo: CommentRepo,
        listener: ActionListener
    ) : this(ItemCommentBinding.bind(view)) {
        // bindingAdapterPosition is read when the click happens, not when the handler is made, so
        // a row that has moved reports its current position.
        binding.root.setOnClickListener { listener.onItemClick(bindingAdapterPosition) }
        binding.root.setOnLongClickListener {
            listener.onItemLongClick(bindingAdapterPosition)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
        binding.ivFavoriteIndicator.setOnClickListener {
            val comment = comment ?: return@setOnClickListener
            // Null counts as not favourite: null or false becomes true, and true becomes false.
            comment.favorite = comment.favorite != true
            commentRepo.saveFavorite(comment)
            // Redrawing this holder updates the star at once without a rebind from the adapter.
            bindView(comment)
        }
    }

    interface ActionListener {
        fun onItemClick(itemPos: Int)
        fun onItemLongClick(itemPos: Int)
    }

    // === Public methods
    fun bindView(comment: Comment) {
        this.comment = comment
        binding.root.setBackgroundColorBySelected(comment.selected)

        binding.tvComment.text = comment.text

        // Reset first because holders are reused; otherwise a row could keep the previous
        // comment's count. For example, usedAmount 1 stays hidden, while 3 shows the message
        // formatted with 3.
        binding.tvInfo.isGone = true
        if (comment.usedAmount > 1) {
            binding.tvInfo.isVisible = true
            binding.tvInfo.text = context.getString(
                R.string.comment_usedAmount_msg,
                comment.usedAmount
            )
        }

        // Only an explicit true gives the yellow star; false and null both give the contrast star.
        binding.ivFavoriteIndicator.setImageResource(
            if (comment.favorite == true) {
                R.drawable.ic_star_yellow_24dp
            } else {
                R.drawable.ic_star_contrast_24dp
            }
        )
    }
}
