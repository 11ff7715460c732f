/*
 * Binds each PostItem into a list row, choosing original or English text from the item's
 * currentLangType, tinting the user's own posts, showing like counts and the user's vote, and
 * passing taps to an optional PostListener. The language button changes currentLangType on the
 * PostItem itself and then calls notifyDataSetChanged, so rows are redrawn from that stored state.
 * The post matching clickedPostId flashes its background once for the life of the adapter. When
 * showAdminMenu is set, tapping the username opens a popup whose items also go to the listener.
 */
package com.torlaria.gymup.feature.post.presentation.posts

import android.annotation.SuppressLint
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.PopupMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeColors
import com.torlaria.gymup.appcore.utils.DateResUtils
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemPostBinding
import com.torlaria.gymup.feature.post.domain.entity.Post

class PostsAdapter(
    private val context: Context,
    posts: List<PostItem>,
    private val clickedPostId: Long?,
    private val themeColors: ThemeColors,
    private val showAdminMenu: Boolean,
    private val postListener: PostListener?
) : ArrayAdapter<PostItem>(context, 0, posts) {
    /**
     * Set by the first row whose post id matches clickedPostId, so redrawing that row later (on
     * scrolling or notifyDataSetChanged) does not replay the flash.
     */
    private var clickedPostAnimated = false
    /**
     * This is read each time the admin popup opens, so a change takes effect on the next opened
     * menu without redrawing any rows.
     */
    var suggestMovePostAsAnswer = false    // if move post button should be visible

    /**
     * Every callback receives the domain Post, not the PostItem. Because postListener is nullable,
     * taps do nothing when no listener was given.
     */
    interface PostListener {
        fun onAnswerClicked(post: Post)
        fun onLikeClicked(post: Post)
        fun onDislikeClicked(post: Post)
        fun onEditClicked(post: Post)
        fun onDeleteClicked(post: Post)
        fun onAddPostAsAnswerClicked(post: Post)
        fun onMoveUnderClicked(post: Post)
        fun onMoveToRootClicked(post: Post)
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is rebound rather than inflated again. fillView resets the
        // visibility, text, tint and enabled state it sets, so values from the previous post do
        // not carry over.
        val binding: ItemPostBinding = if (convertView != null) {
            ItemPostBinding.bind(convertView)
        } else {
            ItemPostBinding.inflate(LayoutInflater.from(context), parent, false)
        }

        // A null item leaves a recycled row showing whatever it held before.
        getItem(position)?.let { fillView(binding, it) }

        return binding.root
    }

    private fun fillView(binding: ItemPostBinding, postItem: PostItem) {
        binding.btnAnswer.setOnSafeClickListener {
            postListener?.onAnswerClicked(postItem.post)
        }
        binding.ivLike.setOnSafeClickListener {
            postListener?.onLikeClicked(postItem.post)
        }
        binding.ivDislike.setOnSafeClickListener {
            postListener?.onDislikeClicked(postItem.post)
        }
        if (showAdminMenu) {
            binding.tvUsername.setOnSafeClickListener {
                showPopupMenuAdmin(it, postItem.post)
            }
        }
        // The same color is the end value of the flash animation below, so an owner's row fades
        // back to its tint and any other row fades to transparent.
        val backgroundColor = when (postItem.post.isOwner) {
            true -> context.color(R.color.red_op31)
            else -> Color.TRANSPARENT
        }
        binding.root.setBackgroundColor(backgroundColor)

        // offset should be visible for non root posts
        binding.viOffset.visibility = if (postItem.post.isRoot) View.GONE else View.VISIBLE

        // The button names the action, not the current state: while the original is shown it
        // offers translation, and while English is shown it offers the original.
        if (postItem.currentLangType == POST_LANG_ORIGINAL_ONLY) {
            binding.btnChangeLang.visibility = View.GONE
        } else {
            binding.btnChangeLang.visibility = View.VISIBLE
            if (postItem.currentLangType == POST_LANG_ORIGINAL_NOW) {
                binding.btnChangeLang.setText(R.string.post_translate_action)
            } else {
                binding.btnChangeLang.setText(R.string.post_original_action)
            }
            // Only ORIGINAL_NOW and ENGLISH_NOW alternate here, because ORIGINAL_ONLY items never
            // show the button. notifyDataSetChanged runs getView again, which swaps the username
            // and comment fields.
            binding.btnChangeLang.setOnSafeClickListener {
                if (postItem.currentLangType == POST_LANG_ORIGINAL_NOW) {
                    postItem.currentLangType = POST_LANG_ENGLISH_NOW
                    binding.btnChangeLang.setText(R.string.post_original_action)
                } else {
                    postItem.currentLangType = POST_LANG_ORIGINAL_NOW
                    binding.btnChangeLang.setText(R.string.post_translate_action)
                }
                notifyDataSetChanged()
            }
        }
        // All three checks must hold: the flash has not run yet, an id was given, and this post
        // has that id. Rows for other posts never animate.
        if (!clickedPostAnimated && clickedPostId != null && postItem.post.id == clickedPostId) {
            clickedPostAnimated = true
            ObjectAnimator.ofObject(
                binding.root,
                "backgroundColor",
                ArgbEvaluator(),
                themeColors.textColorSecondaryColor,    //todo: realize animation by apply -> alpha var
                backgroundColor
            ).setDuration(1000).start()
        }
        // Only ENGLISH_NOW reads the En fields. Both ORIGINAL_ONLY and ORIGINAL_NOW read the
        // original username and comment.
        val username: String?
        val message: String?
        if (postItem.currentLangType == POST_LANG_ENGLISH_NOW) {
            username = postItem.post.usernameEn
            message = postItem.post.commentEn
        } else {
            username = postItem.post.username
            message = postItem.post.comment
        }
        // If username is null, Kotlin string concatenation produces the text "null".
        val headerText: String = username + if (postItem.post.isOwner) {
            " " + context.getString(R.string.post_itIsYou_msg)
        } else {
            ""
        }
        // addDateTime is treated as seconds and multiplied by 1000 to get milliseconds. For
        // example, username "Ann" on an owned PRO post gives "Ann <itIsYou text> • <time text> •
        // PRO".
        binding.tvUsername.text = String.format(
            "%s • %s%s",
            headerText,
            DateResUtils.getTimeDiffAsText(context,1000L * postItem.post.addDateTime),
            if (postItem.post.isPro) " • PRO" else ""
        )
        binding.tvComment.text = message
        // The count is hidden first so a recycled row loses an old count. A count of zero or less
        // stays hidden.
        binding.tvLikeAmount.visibility = View.GONE
        if (postItem.post.upAmount > 0) {
            binding.tvLikeAmount.visibility = View.VISIBLE
            binding.tvLikeAmount.text = postItem.post.upAmount.toString()
        }
        // Tint and enabled state are cleared before this post's vote is applied, otherwise a
        // recycled row could keep the previous post's highlight.
        binding.ivLike.colorFilter = null
        binding.ivDislike.colorFilter = null
        binding.ivLike.isEnabled = true
        binding.ivDislike.isEnabled = true
        // Users cannot vote on their own posts. A mark of -1 tints dislike, 1 tints like, and any
        // other value leaves both untinted.
        if (postItem.post.isOwner) {
            binding.ivLike.isEnabled = false
            binding.ivDislike.isEnabled = false
        } else {
            when (postItem.post.mark) {
                -1 -> binding.ivDislike.setColorFilter(themeColors.primaryColor)
                1 -> binding.ivLike.setColorFilter(themeColors.primaryColor)
            }
        }
    }

    private fun showPopupMenuAdmin(v: View, post: Post) {
        val popup = PopupMenu(context, v, Gravity.RIGHT)
        popup.inflate(R.menu.pm_admin)
        // Add-as-answer shows only for root posts and only when suggestMovePostAsAnswer is on.
        // Move-to-root shows only for non-root posts. The other menu items keep the visibility set
        // in the inflated menu.
        popup.menu.findItem(R.id.menu_addPostAsAnswer).isVisible =
            post.isRoot && suggestMovePostAsAnswer
        popup.menu.findItem(R.id.menu_moveToRoot).isVisible = !post.isRoot
        // Returns true for the five handled ids, which marks the click as consumed, and false for
        // any other id.
        popup.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_addPostAsAnswer -> {
                    postListener?.onAddPostAsAnswerClicked(post)
                    true
                }

                R.id.menu_moveUnderPost -> {
                    postListener?.onMoveUnderClicked(post)
                    true
                }

                R.id.menu_edit -> {
                    postListener?.onEditClicked(post)
                    true
                }

                R.id.menu_delete -> {
                    postListener?.onDeleteClicked(post)
                    true
                }

                R.id.menu_moveToRoot -> {
                    postListener?.onMoveToRootClicked(post)
                    true
                }

                else -> false
            }
        }
        popup.show()
    }
}
