/*
 * Shows a thread of comments as list rows and lets the user answer, vote, switch a comment between
 * its two language versions and, in debug mode, delete, edit or move posts. getView reuses row
 * views through a ViewHolder kept in the view tag, and fillView binds one PostItem into it,
 * setting every listener again on each bind. Votes, deletes and moves run in the activity's
 * lifecycleScope. Rows are rebound with notifyDataSetChanged after a language switch or a
 * successful vote. Two pieces of adapter state span several rows: the one-time highlight flag and
 * the post picked for moving.
 */
package com.torlaria.gymup.presentation.community

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.data.legacy.Postable
import com.torlaria.gymup.data.legacy.notebooks.training.WorkoutManager
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.VotePostUseCase
import com.torlaria.gymup.presentation.base.activity.My3Activity

import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * ArrayAdapter over PostItem rows for one Postable entity; mPostListener is told when a
 * PostFragment reports a post.
 */
class PostsAdapter(
    private val mAct: My3Activity,
    private val mPostableEntity: Postable,
    posts: MutableList<PostItem>,
    // when defined, corresponding post will be animated
    private val mClickedPostId: Long?,
    private val mPostListener: PostListener?
) : ArrayAdapter<PostItem>(mAct, 0, posts) {
    /**
     * Sets count read from WorkoutManager on the first vote attempt and reused for the adapter's
     * lifetime.
     */
    private var mSetsAmount: Int? = null
    /** Contains post that should be moved under other post */
    private var mMovingPost: Post? = null
    /**
     * Set when the highlight starts, so later rebinds of the same row never replay the animation.
     */
    private var mClickedPostAnimated = false

    /**
     * Reuses convertView and its tagged ViewHolder when given; otherwise inflates item_post and
     * caches all child lookups once in the tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val retView: View
        val holder: ViewHolder
        if (convertView != null) {
            retView = convertView
            holder = convertView.tag as ViewHolder
        } else {
            retView = View.inflate(mAct, R.layout.item_post, null)
            holder = ViewHolder()
            holder.viOffset = retView.findViewById(R.id.vi_offset)
            holder.tvUsername = retView.findViewById(R.id.lr_tv_username)
            holder.tvComment = retView.findViewById(R.id.lr_tv_comment)
            holder.viAnswer = retView.findViewById(R.id.btn_answer)
            holder.ivLike = retView.findViewById(R.id.iv_like)
            holder.tvLikeAmount = retView.findViewById(R.id.tv_likeAmount)
            holder.ivDislike = retView.findViewById(R.id.iv_dislike)
            holder.tvChangeLang = retView.findViewById(R.id.btn_changeLang)
            retView.tag = holder
        }

        // If getItem returns null, the row is returned without being bound.
        getItem(position)?.let { fillView(retView, holder, it) }

        return retView
    }

    /**
     * Every view state is set or reset here, because a recycled row still carries the previous
     * post's listeners, colors and visibility.
     */
    private fun fillView(retView: View, viewHolder: ViewHolder, postItem: PostItem) {
        viewHolder.viAnswer.setOnClickListener {
            val post = Post(entityType = mPostableEntity.getType(), entityId = mPostableEntity.getId()).apply {

                // A reply always attaches to a root post. Answering a reply uses that reply's
                // parentId, so threads stay two levels deep. The comment is prefilled as
                // "username, ".
                parentId = if (postItem.post.isRoot) postItem.post.id else postItem.post.parentId
                comment = String.format("%s, ", postItem.post.username)
            }
            PostFragment(mPostableEntity, post, object : PostFragment.PostListener {
                override fun onPosted(post: Post) {
                    mPostListener?.onPosted()
                }
            }).show(mAct.supportFragmentManager, null)
        }
        viewHolder.ivLike.setOnClickListener {
            // Toggle: when the mark is already 1 the like clears it to 0; otherwise it becomes 1.
            // For example, mark -1 plus a like gives 1.
            val newMark = if (postItem.post.mark == 1) 0 else 1
            votePostOrError(postItem.post, newMark)
        }
        viewHolder.ivDislike.setOnClickListener {
            // Same toggle for dislike: -1 clears to 0, and any other mark becomes -1.
            val newMark = if (postItem.post.mark == -1) 0 else -1
            votePostOrError(postItem.post, newMark)
        }
        // In debug mode, tapping the username opens the admin menu.
        if (GymupApp.sIsDebugMode) {
            viewHolder.tvUsername.setOnClickListener { v -> showPopupMenuAdmin(v, postItem.post) }
        }
        // Own posts get the red_op31 background, others a transparent one. This color is also
        // where the highlight animation ends.
        val color = ContextCompat.getColor(
            mAct,
            if (postItem.post.isOwner) R.color.red_op31 else android.R.color.transparent
        )
        retView.setBackgroundColor(color)
        // The offset view is visible only for replies, which shifts them under their root post.
        viewHolder.viOffset.visibility = if (postItem.post.isRoot) View.GONE else View.VISIBLE

        // show "translate comment" button?
        // language types: 1 - no alternative text, 2 and 3 - switchable, 3 shows the "En" fields
        if (postItem.currentLangType == 1) {
            viewHolder.tvChangeLang.visibility = View.GONE
        } else {
            viewHolder.tvChangeLang.visibility = View.VISIBLE
            if (postItem.currentLangType == 2) {
                viewHolder.tvChangeLang.setText(R.string.post_translate_action)
            } else {
                viewHolder.tvChangeLang.setText(R.string.post_original_action)
            }
            // The chosen language type is stored on the PostItem, not the view, so it survives
            // recycling. notifyDataSetChanged rebinds the row, and the username and comment then
            // follow the new type.
            viewHolder.tvChangeLang.setOnClickListener {
                if (postItem.currentLangType == 2) {
                    postItem.currentLangType = 3
                    viewHolder.tvChangeLang.setText(R.string.post_original_action)
                } else {
                    postItem.currentLangType = 2
                    viewHolder.tvChangeLang.setText(R.string.post_translate_action)
                }
                notifyDataSetChanged()
            }
        }

        // if current post matches mClickedPostId, highlight it once with animation
        if (!mClickedPostAnimated) {
            val postId = postItem.post.id
            if (mClickedPostId != null && postId == mClickedPostId) {
                mClickedPostAnimated = true
                // Animates the background from the theme's secondary text color to the row's
                // normal color over 1000 ms, using ArgbEvaluator to blend ARGB values.
                val colorFrom = mAct.color_textColorSecondary
                val colorTo = color
                val duration: Long = 1000
                ObjectAnimator.ofObject(
                    retView, "backgroundColor", ArgbEvaluator(),
                    colorFrom, colorTo
                )
                    .setDuration(duration).start()
            }
        }
        // Builds the header "name [it-is-you note] • elapsed time [• PRO]". Type 3 uses
        // usernameEn, and every other type uses username.
        var postTd: String = if (postItem.currentLangType == 3) {
            postItem.post.usernameEn + (if (postItem.post.isOwner) " " + mAct.getString(R.string.post_itIsYou_msg) else "")
        } else {
            postItem.post.username + (if (postItem.post.isOwner) " " + mAct.getString(R.string.post_itIsYou_msg) else "")
        }
        // addDateTime is multiplied by 1000 before DateUtils gets it. For example, 60 becomes
        // 60000.
        postTd += " \u2022 " + DateUtils.getTimeDiffAsText(mAct, postItem.post.addDateTime * 1000)
        postTd += if (postItem.post.isPro) " \u2022 PRO" else ""
        viewHolder.tvUsername.text = postTd
        val commentTd =
            if (postItem.currentLangType == 3) {
                postItem.post.commentEn
            } else {
                postItem.post.comment
            }
        viewHolder.tvComment.text = commentTd
        // The like count is shown only when upAmount is above zero. It is hidden first so that a
        // recycled row does not keep an old count.
        viewHolder.tvLikeAmount.visibility = View.GONE
        if (postItem.post.upAmount > 0) {
            viewHolder.tvLikeAmount.visibility = View.VISIBLE
            viewHolder.tvLikeAmount.text = postItem.post.upAmount.toString()
        }
        // Clears tint and re-enables both buttons before applying this post's state. Owners cannot
        // vote on their own posts. For other posts, mark 1 tints like, -1 tints dislike, and 0
        // tints neither.
        viewHolder.ivLike.setColorFilter(null)
        viewHolder.ivDislike.setColorFilter(null)
        viewHolder.ivLike.isEnabled = true
        viewHolder.ivDislike.isEnabled = true
        if (postItem.post.isOwner) {
            viewHolder.ivLike.isEnabled = false
            viewHolder.ivDislike.isEnabled = false
        } else {
            when (postItem.post.mark) {
                1 -> viewHolder.ivLike.setColorFilter(mAct.color_primaryColor)
                -1 -> viewHolder.ivDislike.setColorFilter(mAct.color_primaryColor)
            }
        }
    }

    /**
     * Voting needs at least 100 sets unless debug mode is on. The use case is fetched from Koin
     * inside the coroutine. Any exception is logged and treated like a false result, which shows
     * an error toast. Success rebinds all rows.
     */
    private fun votePostOrError(post: Post, newMark: Int) {
        if (mSetsAmount == null) {
            mSetsAmount = WorkoutManager.get().setsAmount
        }
        if (mSetsAmount!! < 100 && !GymupApp.sIsDebugMode) {
            context?.toastLong(R.string.post_cantVote_error)
            return
        }
        mAct.lifecycleScope.launch {
            val votePostUseCase = KoinJavaComponent.get<VotePostUseCase>(VotePostUseCase::class.java)
            val voteResult = try {
                votePostUseCase.execute(post, newMark)
            } catch (e: Exception) {
                Timber.e(e)
                false
            }
            if (voteResult) {
                notifyDataSetChanged()
            } else {
                context?.toast(R.string.error_error2)
            }
        }
    }

    /**
     * Moving a post takes two steps. "Move under post" records the post and is offered only while
     * none is recorded. "Add as answer" then appears only on root posts and puts the recorded post
     * under the tapped one. "Move to root" is offered only for replies.
     */
    private fun showPopupMenuAdmin(v: View, post: Post) {
        val menu = PopupMenu(mAct, v, Gravity.RIGHT)
        menu.inflate(R.menu.pm_admin)
        menu.menu.findItem(R.id.menu_moveUnderPost).isVisible = mMovingPost == null
        menu.menu.findItem(R.id.menu_addPostAsAnswer).isVisible =
            post.isRoot && mMovingPost != null // can add as answer
        menu.menu.findItem(R.id.menu_moveToRoot).isVisible = !post.isRoot
        menu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                // Deletion runs in the coroutine. A false result or an exception shows an error
                // toast; the list is not refreshed here.
                R.id.menu_delete -> {
                    mAct.lifecycleScope.launch {
                        val deleteResult = try {
                            mPostableEntity.deletePost(post.id)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                        if (!deleteResult) context?.toast(R.string.error_error2)
                    }
                    // Returning true marks the menu click as handled. Unknown items return false.
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_edit -> {
                    showEditCommentDialog(post)
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_addPostAsAnswer -> {
                    mMovingPost?.let { movePostAsync(it, post.id) }
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_moveUnderPost -> {
                    mMovingPost = post
                    return@setOnMenuItemClickListener true
                }
                R.id.menu_moveToRoot -> {
                    // Parent id 0 is the value passed to move a post to the root level.
                    movePostAsync(post, 0)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
        menu.show()
    }

    /**
     * Sets the new parentId on the post before updatePost sends it. mMovingPost is cleared whether
     * the update succeeds or fails, so a failed move must be picked again from the menu.
     */
    private fun movePostAsync(post: Post, parentId: Long) {
        mAct.lifecycleScope.launch {
            post.parentId = parentId
            val moveResult = try {
                mPostableEntity.updatePost(post)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            mMovingPost = null
            if (!moveResult) context?.toast(R.string.error_error2)
        }
    }

    /**
     * Opens PostFragment on the existing post for editing, reporting through the same
     * mPostListener callback as answers do.
     */
    private fun showEditCommentDialog(post: Post) {
        PostFragment(mPostableEntity, post, object : PostFragment.PostListener {
            override fun onPosted(post: Post) {
                mPostListener?.onPosted()
            }
        }).show(mAct.supportFragmentManager, null)
    }

    /**
     * Holds the child views found on inflation. The lateinit fields are all assigned in getView
     * before the holder is stored in the tag.
     */
    class ViewHolder {
        lateinit var viOffset: View
        lateinit var tvUsername: TextView
        lateinit var tvComment: TextView
        lateinit var viAnswer: View
        lateinit var ivLike: ImageView
        lateinit var tvLikeAmount: TextView
        lateinit var ivDislike: ImageView
        lateinit var tvChangeLang: TextView
    }

    /**
     * Called after PostFragment reports a post; no post is passed on to the listener.
     */
    interface PostListener {
        fun onPosted()
    }
}
