/*
 * Binds a list of PostItem entries to list rows, showing each post's author, age, comment, like
 * count and vote state, and wiring the row's buttons. getView recycles rows through a ViewHolder
 * kept in the view tag, then fillView rebinds every listener and visual on each call. Votes go
 * through VotePostUseCase after a sets-count check, while answers and edits open PostFragment and
 * pass its completion on to PostListener. In debug mode a username click opens an admin menu whose
 * move actions share the movingPost field across two menu uses: first pick the post to move, then
 * pick a root post as its new parent.
 */
package com.torlaria.gymup.post.presentation

import a.fu445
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
import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.Postable
import com.torlaria.gymup.common.ui.base.activity.My3Activity
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.post.domain.model.Post
import com.torlaria.gymup.post.domain.usecase.VotePostUseCase
import com.torlaria.gymup.training.model.WorkoutManager
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * The layout resource passed to ArrayAdapter is 0 because getView inflates R.layout.item_post
 * itself.
 */
class PostsAdapter(
    private val act: My3Activity,
    val postableEntity: Postable,
    posts: List<PostItem>,
    private val clickedPostId: Long?,
    val postListener: PostListener?
) : ArrayAdapter<PostItem>(act, 0, posts) {

    /**
     * Ensures the highlight flash for clickedPostId runs once per adapter, even though that row is
     * rebound on every scroll or notifyDataSetChanged.
     */
    private var clickedPostAnimated = false
    internal var movingPost: Post? = null // post which is moving using admin popupmenu
    /**
     * Filled from WorkoutManager.setsAmount on the first vote attempt and reused afterwards, so it
     * is not refreshed while this adapter lives.
     */
    private var setsAmount: Int? = null

    /**
     * Caches the findViewById lookups for a row; it is stored as the row's tag and read back when
     * the row is recycled, so every inflated row must get its tag set.
     */
    class ViewHolder {
        lateinit var viOffset: View
        lateinit var tvUsername: TextView
        lateinit var tvComment: TextView
        lateinit var viAnswer: View // also as Button
        lateinit var ivLike: ImageView
        lateinit var tvLikeAmount: TextView
        lateinit var ivDislike: ImageView
        lateinit var tvChangeLang: TextView
    }

    /**
     * Listener for post adding and editing
     */
    interface PostListener {
        /**
         * Occurs when post was added
         */
        fun onPosted()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val retView: View
        val viewHolder: ViewHolder

        if (convertView != null) {
            retView = convertView
            viewHolder = retView.tag as ViewHolder
        } else {
            retView = View.inflate(act, R.layout.item_post, null)
            viewHolder = ViewHolder().apply {
                viOffset = retView.findViewById(R.id.vi_offset)
                tvUsername = retView.findViewById(R.id.lr_tv_username)
                tvComment = retView.findViewById(R.id.lr_tv_comment)
                viAnswer = retView.findViewById(R.id.btn_answer)
                ivLike = retView.findViewById(R.id.iv_like)
                tvLikeAmount = retView.findViewById(R.id.tv_likeAmount)
                ivDislike = retView.findViewById(R.id.iv_dislike)
                tvChangeLang = retView.findViewById(R.id.btn_changeLang)
            }
            retView.tag = viewHolder
        }

        val postItem = getItem(position)
        // When getItem returns null the row is returned without rebinding, keeping whatever a
        // recycled view last showed.
        if (postItem != null) fillView(retView, viewHolder, postItem)
        return retView
    }

    /**
     * This method is to get a fully set view.
     * @param retView view for set
     * @param viewHolder view holder
     * @param postItem item or group of restored datas to get set
     */
    private fun fillView(retView: View, viewHolder: ViewHolder, postItem: PostItem) {
        // Listeners are replaced on every bind, so they act on the current postItem rather than
        // the post a recycled row showed before.
        viewHolder.viAnswer.setOnClickListener {
            val post = Post().apply {
                // Replies stay one level deep: answering a root post nests under it, while
                // answering a reply nests under that reply's parent, e.g. a reply with parentId 3
                // gives the new post parentId 3.
                parentId = if (postItem.post.isRoot) postItem.post.id else postItem.post.parentId
                this.comment = "%s, ".format(postItem.post.username)
            }
            PostFragment(postableEntity, post, object : PostFragment.PostListener {
                override fun onPosted(post: Post) {
                    postListener?.onPosted()
                }
            }).show(act.supportFragmentManager, null)
        }
        viewHolder.ivLike.setOnClickListener {
            // Clicking an active mark clears it: like sends 0 when mark is already 1, otherwise 1;
            // dislike does the same with -1.
            votePostOrError(postItem.post, if (postItem.post.mark == 1) 0 else 1)
        }
        viewHolder.ivDislike.setOnClickListener {
            votePostOrError(postItem.post, if (postItem.post.mark == -1) 0 else -1)
        }
        // The admin menu can only be reached while GymupApp.sIsDebugMode is true.
        if (GymupApp.sIsDebugMode) viewHolder.tvUsername.setOnClickListener { v ->
            showPopupMenuAdmin(v, postItem.post)
        }

        // Owner posts get a tinted background and others a transparent one; this color is also the
        // end color of the flash animation below.
        val color = ContextCompat.getColor(act, if (postItem.post.isOwner) R.color.red_op31 else android.R.color.transparent)
        retView.setBackgroundColor(color)
        viewHolder.viOffset.visibility = if (postItem.post.isRoot) View.GONE else View.VISIBLE

        // POST_LANG_ORIGINAL_ONLY hides the language toggle. With POST_LANG_ORIGINAL_NOW, the
        // original text is shown and the button offers translation. With POST_LANG_ENGLISH_NOW, the
        // En fields are shown and the button offers the original.
        if (postItem.currentLangType == POST_LANG_ORIGINAL_ONLY) {
            viewHolder.tvChangeLang.visibility = View.GONE
        } else {
            viewHolder.tvChangeLang.visibility = View.VISIBLE
            if (postItem.currentLangType == POST_LANG_ORIGINAL_NOW) {
                viewHolder.tvChangeLang.setText(R.string.post_translate_action)
            } else {
                viewHolder.tvChangeLang.setText(R.string.post_original_action)
            }
            // Flips only between POST_LANG_ORIGINAL_NOW and POST_LANG_ENGLISH_NOW, so a post never
            // returns to POST_LANG_ORIGINAL_ONLY. notifyDataSetChanged redraws the row so the text
            // matches the new mode.
            viewHolder.tvChangeLang.setOnClickListener {
                if (postItem.currentLangType == POST_LANG_ORIGINAL_NOW) {
                    postItem.currentLangType = POST_LANG_ENGLISH_NOW
                    viewHolder.tvChangeLang.setText(R.string.post_original_action)
                } else {
                    postItem.currentLangType = POST_LANG_ORIGINAL_NOW
                    viewHolder.tvChangeLang.setText(R.string.post_translate_action)
                }
                notifyDataSetChanged()
            }
        }

        // Fades the clicked post's background from the secondary text color to its normal color
        // over 1000 ms.
        if (!clickedPostAnimated && (postItem.post.id == clickedPostId)) {
            clickedPostAnimated = true
            val startColor = act.textColorSecondaryColor
            ObjectAnimator.ofObject(retView, "backgroundColor", ArgbEvaluator(), startColor, color).apply {
                duration = 1000
                start()
            }
        }

        val username: String?
        val comment: String?
        if (postItem.currentLangType == POST_LANG_ENGLISH_NOW) {
            username = postItem.post.usernameEn
            comment = postItem.post.commentEn
        } else {
            username = postItem.post.username
            comment = postItem.post.comment
        }

        // Builds text such as "<username>[ <itIsYou>] • <age>[ • PRO]", where the PRO suffix
        // depends on fu445.а(); addDateTime is multiplied by 1000 before DateUtils, turning
        // seconds into milliseconds.
        val usernameAndYou = username + (if(postItem.post.isOwner) " " + act.getString(R.string.post_itIsYou_msg) else "")
        val dateAsText = DateUtils.getTimeDiffAsText(act, postItem.post.addDateTime * 1000)
        val noAds = if (fu445.а()) " • PRO" else ""
        viewHolder.tvUsername.text = "%s • %s%s".format(usernameAndYou, dateAsText, noAds)
        viewHolder.tvComment.text = comment
        // Hidden first and shown only when upAmount > 0, because a recycled row may still show
        // another post's count.
        viewHolder.tvLikeAmount.visibility = View.GONE
        if (postItem.post.upAmount > 0) {
            viewHolder.tvLikeAmount.visibility = View.VISIBLE
            viewHolder.tvLikeAmount.text = postItem.post.upAmount.toString()
        }

        // Filters and enabled state are reset before use, since a recycled row may carry another
        // post's vote tint or disabled buttons.
        viewHolder.ivLike.colorFilter = null
        viewHolder.ivDislike.colorFilter = null
        viewHolder.ivLike.isEnabled = true
        viewHolder.ivDislike.isEnabled = true
        if (postItem.post.isOwner) { // for your post you cant vote
            viewHolder.ivLike.isEnabled = false
            viewHolder.ivDislike.isEnabled = false
        } else when (postItem.post.mark) {
            0 -> {}
            1 -> viewHolder.ivLike.setColorFilter(act.primaryColor)
            -1 -> viewHolder.ivDislike.setColorFilter(act.primaryColor)
        }
    }

    /**
     * Refuses with a long toast when fewer than 100 sets are recorded, outside debug mode.
     * Otherwise it runs the vote in the activity's lifecycleScope, fetching the use case from Koin
     * each time. Any exception is logged and counted as failure; on success the list is redrawn
     * from the posts' current fields.
     */
    private fun votePostOrError(post: Post, newMark: Int) {
        if (setsAmount == null) setsAmount = WorkoutManager.setsAmount
        if (setsAmount!! < 100 && !GymupApp.sIsDebugMode) {
            context.toastLong(R.string.post_cantVote_error)
            return
        }
        act.lifecycleScope.launch {
            val votePostUseCase = KoinJavaComponent.get<VotePostUseCase>(VotePostUseCase::class.java)
            val result = try {
                votePostUseCase.execute(post, newMark)
            } catch (e: Exception) {
                Timber.e(e)
                false
            }
            if (result) notifyDataSetChanged() else context.toast(R.string.error_error2)
        }
    }

    /**
     * Shows admin popup menu.
     *
     * @param v clicked view
     * @param post clicked post
     */
    private fun showPopupMenuAdmin(v: View, post: Post) {
        // moveUnderPost shows only when no move is pending, addPostAsAnswer only on a root post
        // while a move is pending, and moveToRoot only on replies.
        val pm = PopupMenu(act, v, Gravity.RIGHT)
        pm.inflate(R.menu.pm_admin)
        pm.menu.findItem(R.id.menu_moveUnderPost).isVisible = movingPost == null
        pm.menu.findItem(R.id.menu_addPostAsAnswer).isVisible = post.isRoot && movingPost != null
        pm.menu.findItem(R.id.menu_moveToRoot).isVisible = !post.isRoot
        pm.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_edit -> {
                    showEditCommentDialog(post)
                    true
                }
                R.id.menu_delete -> {
                    // Only failure is reported here; a successful delete triggers no list refresh
                    // in this adapter.
                    act.lifecycleScope.launch {
                        val result = try {
                            postableEntity.deletePost(post.id)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                        if (!result) context.toast(R.string.error_error2)
                    }
                    true
                }
                R.id.menu_moveUnderPost -> {
                    // Only records the selection; nothing is sent until addPostAsAnswer is chosen
                    // on a root post.
                    movingPost = post
                    true
                }
                R.id.menu_addPostAsAnswer -> {
                    movingPost?.let { movePostAsync(it, post.id) }
                    true
                }
                R.id.menu_moveToRoot -> {
                    movePostAsync(post, 0L)
                    true
                }
                else -> false
            }
        }
        pm.show()
    }

    /**
     * Sets post.parentId before the update call, so the local object keeps the new parent even if
     * updatePost fails or throws. Parent id 0L is passed by moveToRoot. movingPost is cleared
     * whatever the outcome, ending any pending move.
     */
    private fun movePostAsync(post: Post, parent_id: Long) {
        act.lifecycleScope.launch {
            post.parentId = parent_id
            val result = try {
                postableEntity.updatePost(post)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            movingPost = null
            if (!result) context.toast(R.string.error_error2)
        }
    }

    /**
     * Shows edit comment dialog.
     */
    private fun showEditCommentDialog(post: Post) {
        // Editing reuses PostFragment with the existing post, so the dialog starts from its
        // current fields rather than a new Post.
        PostFragment(postableEntity, post, object : PostFragment.PostListener {
            override fun onPosted(post: Post) {
                postListener?.onPosted()
            }
        }).show(act.supportFragmentManager, null)
    }

}
