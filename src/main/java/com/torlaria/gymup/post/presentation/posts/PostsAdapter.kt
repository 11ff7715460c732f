/*
 * Renders PostItem rows for a list, binding each row's header text, comment, language toggle, vote
 * state and admin popup, and forwarding user actions to an optional PostListener. getView rebinds
 * a recycled row or inflates a new one, and fillView then sets each view property it manages on
 * every call, so recycled rows do not keep the previous post's state. The language toggle changes
 * the PostItem itself and calls notifyDataSetChanged, so the choice survives redraws. The post
 * matching clickedPostId flashes only once while this adapter is alive.
 */
package com.torlaria.gymup.post.presentation.posts

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.PopupMenu
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ThemeColors
import com.torlaria.gymup.common.utils.DateResUtils
import com.torlaria.gymup.databinding.ItemPostBinding
import com.torlaria.gymup.post.domain.entity.Post

class PostsAdapter(
    private val context: Context,
    posts: List<PostItem>,
    private val clickedPostId: Long?,
    private val themeColors: ThemeColors,
    private val showAdminMenu: Boolean,
    private val postListener: PostListener?
) : ArrayAdapter<PostItem>(context, 0, posts) {

    /**
     * Set on the first flash so the clicked post animates only once, even though getView runs
     * again on scroll and on notifyDataSetChanged.
     */
    private var clickedPostAnimated = false
    /**
     * Public flag read each time the admin popup opens; it controls whether the add-as-answer item
     * appears for root posts.
     */
    var suggestMovePostAsAnswer = false

    interface PostListener {
        fun onAddPostAsAnswerClicked(post: Post)
        fun onAnswerClicked(post: Post)
        fun onDeleteClicked(post: Post)
        fun onDislikeClicked(post: Post)
        fun onEditClicked(post: Post)
        fun onLikeClicked(post: Post)
        fun onMoveToRootClicked(post: Post)
        fun onMoveUnderClicked(post: Post)
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Recycled rows are rebound rather than inflated again, which is why fillView overwrites
        // every field it touches.
        val b = if (convertView != null)
            ItemPostBinding.bind(convertView)
        else
            ItemPostBinding.inflate(
                LayoutInflater.from(context), parent, false)

        val postItem = getItem(position)
        // When getItem returns null, the row is returned without being bound.
        if (postItem != null) {
            fillView(b, postItem)
        }
        return b.root
    }

    private fun fillView(
        b: ItemPostBinding,
        postItem: PostItem
    ) {
        // Listeners are set again on each bind so that a recycled row dispatches for the post it
        // now shows; each lambda captures the current postItem.
        b.btnAnswer.setOnSafeClickListener {
            postListener?.onAnswerClicked(postItem.post)
        }

        b.ivLike.setOnSafeClickListener {
            postListener?.onLikeClicked(postItem.post)
        }

        b.ivDislike.setOnSafeClickListener {
            postListener?.onDislikeClicked(postItem.post)
        }

        // The username text opens the admin popup only when showAdminMenu is true.
        if (showAdminMenu) {
            b.tvUsername.setOnSafeClickListener {
                showPopupMenuAdmin(it, postItem.post)
            }
        }

        // own posts get a highlighted background
        val postBgColor = if (postItem.post.isOwner)
            context.color(R.color.red_op31)
        else
            Color.TRANSPARENT
        b.root.setBackgroundColor(postBgColor)
        // viOffset is shown only for non-root posts.
        b.viOffset.visibility = if (postItem.post.isRoot) GONE else VISIBLE

        // set Change Lang button action
        if (postItem.currentLangType == POST_LANG_ORIGINAL_ONLY) {
            b.btnChangeLang.visibility = GONE
        } else {
            b.btnChangeLang.visibility = VISIBLE
            b.btnChangeLang.setText(if (postItem.currentLangType == POST_LANG_ORIGINAL_NOW)
                R.string.post_translate_action
            else
                R.string.post_original_action)
            // A click flips the PostItem between ORIGINAL_NOW and ENGLISH_NOW and updates the
            // label at once; notifyDataSetChanged then redraws, so the username and comment switch
            // language.
            b.btnChangeLang.setOnSafeClickListener {
                if (postItem.currentLangType == POST_LANG_ORIGINAL_NOW) {
                    postItem.currentLangType = POST_LANG_ENGLISH_NOW
                    b.btnChangeLang.setText(R.string.post_original_action)
                } else {
                    postItem.currentLangType = POST_LANG_ORIGINAL_NOW
                    b.btnChangeLang.setText(R.string.post_translate_action)
                }
                notifyDataSetChanged()
            }
        }

        // flash the clicked post once
        if (!clickedPostAnimated && clickedPostId != null && postItem.post.id == clickedPostId) {
            clickedPostAnimated = true
            val anim = ObjectAnimator.ofObject(
                b.root, "backgroundColor",
                ArgbEvaluator(), themeColors.getTextColorSecondaryColor(), postBgColor)
            anim.duration = 1000
            anim.start()
        }

        // set texts
        val username =
            if (postItem.currentLangType == POST_LANG_ENGLISH_NOW) postItem.post.usernameEn else postItem.post.username
        val comment =
            if (postItem.currentLangType == POST_LANG_ENGLISH_NOW) postItem.post.commentEn else postItem.post.comment
        val s = username +
                (if (postItem.post.isOwner)
                    " " + context.getString(R.string.post_itIsYou_msg)
                else
                    "")
        // addDateTime is scaled by 1000 before formatting; for example, 60 becomes 60000.
        val date = DateResUtils.getTimeDiffAsText(context, postItem.post.addDateTime * 1000)
        val pro = if (postItem.post.isPro) " • PRO" else ""
        // Example: an owner's post by a PRO user renders as "name <itIsYou text> • <time diff> •
        // PRO".
        b.tvUsername.text = String.format("%s • %s%s", s, date, pro)
        b.tvComment.text = comment

        // set like
        b.tvLikeAmount.visibility = GONE
        if (postItem.post.upAmount > 0) {
            b.tvLikeAmount.visibility = VISIBLE
            b.tvLikeAmount.text = postItem.post.upAmount.toString()
        }

        // set icons like (if user set +1 or -1)
        b.ivLike.colorFilter = null
        b.ivDislike.colorFilter = null
        b.ivLike.isEnabled = true
        b.ivDislike.isEnabled = true
        // Owners cannot vote on their own posts; for other posts a mark of 1 tints like, -1 tints
        // dislike, and any other value leaves both untinted.
        if (postItem.post.isOwner) {
            b.ivLike.isEnabled = false
            b.ivDislike.isEnabled = false
        } else {
            when (postItem.post.mark) {
                1 -> b.ivLike.setColorFilter(themeColors.getPrimaryColor())
                -1 -> b.ivDislike.setColorFilter(themeColors.getPrimaryColor())
            }
        }
    }

    /**
     * Builds the admin menu on each click: add-as-answer is visible only for root posts while
     * suggestMovePostAsAnswer is set, and move-to-root is visible only for non-root posts.
     */
    private fun showPopupMenuAdmin(v: View, post: Post) {
        val popupMenu = PopupMenu(context, v, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_admin)
        popupMenu.menu.findItem(R.id.menu_addPostAsAnswer).isVisible =
            post.isRoot && suggestMovePostAsAnswer
        popupMenu.menu.findItem(R.id.menu_moveToRoot).isVisible = !post.isRoot

        // Each handled item forwards to the listener and returns true to consume the click; any
        // other id returns false.
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_delete -> {
                    postListener?.onDeleteClicked(post)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_edit -> {
                    postListener?.onEditClicked(post)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_moveToRoot -> {
                    postListener?.onMoveToRootClicked(post)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_moveUnderPost -> {
                    postListener?.onMoveUnderClicked(post)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_addPostAsAnswer -> {
                    postListener?.onAddPostAsAnswerClicked(post)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }

        popupMenu.show()
    }

}
