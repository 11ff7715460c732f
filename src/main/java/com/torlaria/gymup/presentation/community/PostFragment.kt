/*
 * Collects a username and comment, checks both, and saves the post through its Postable entity
 * before notifying the listener. The checks run in the positive button's click listener, which is
 * attached in the show listener so that a failed check keeps the dialog open. The save runs on the
 * fragment's lifecycle scope. The last username entered is kept in preferences and offered for the
 * next new post.
 */
package com.torlaria.gymup.presentation.community

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.data.legacy.Postable
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.databinding.DialogPostBinding
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.presentation.base.activity.My3Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Dialog for adding a post (id 0 or less) or editing one (id above 0) on the given entity. The
 * same id test picks the button label and whether update or add is called. The framework rebuilds
 * it through the no-argument constructor, without the entity, post and listener, so a rebuilt
 * dialog closes itself in onCreate.
 */
class PostFragment() : DialogFragment() {
    /**
     * Set only by the three-argument constructor. The dialog fills mPost in place, so the caller's
     * Post object receives the edited fields.
     */
    lateinit var mPostableEntity: Postable
    lateinit var mPost: Post
    var mPostListener: PostListener? = null

    constructor(mPostableEntity: Postable, mPost: Post, mPostListener: PostListener?) : this() {
        this.mPostableEntity = mPostableEntity
        this.mPost = mPost
        this.mPostListener = mPostListener
    }

    private lateinit var mAct: My3Activity
    private lateinit var mBinding: DialogPostBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog rebuilt after a rotation or a process restore has no entity, post or listener.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mAct = requireActivity() as My3Activity
        mBinding = DialogPostBinding.inflate(layoutInflater)
        val builder = MaterialAlertDialogBuilder(mAct).apply {
            setTitle(R.string.post_adding_title)
            setCancelable(false)
            setView(mBinding.root)
            // The click listener is null here and set later in the show listener, because a
            // listener given to the builder would close the dialog even when a check fails.
            setPositiveButton(
                if (mPost.id > 0) R.string.action_save else R.string.action_add,
                null
            )
            setNegativeButton(R.string.action_cancel, null)
        }
        fillFragment()
        val dlg = builder.create()
        dlg.setOnShowListener { _ ->
            val b = dlg.getButton(DialogInterface.BUTTON_POSITIVE)
            b.setOnClickListener {
                // The entity's type and id are copied onto the post on each click, so the post
                // targets the entity given to the dialog.
                mPost.entityType = mPostableEntity.getType()
                mPost.entityId = mPostableEntity.getId()
                mPost.username = mBinding.etUsername.text.toString().trim()
                mPost.comment = mBinding.etComment.text.toString().trim()

                // Errors are cleared before each check so that a field corrected since the last
                // click loses its old message.
                mBinding.etUsername.error = null
                if (!isUserNameAcceptable(mPost.username)) {
                    mBinding.etUsername.requestFocus()
                    mBinding.etUsername.error = getString(
                        R.string.post_userNameSize_error,
                        MIN_SYMBOLS_AMOUNT_FOR_NAME.toString(),
                        MAX_SYMBOLS_AMOUNT_FOR_NAME.toString()
                    )
                    return@setOnClickListener
                }

                mBinding.etComment.error = null
                if (!isCommentAcceptable(mPost.comment)) {
                    mBinding.etComment.requestFocus()
                    mBinding.etComment.error = getString(
                        R.string.post_tooShort2_error,
                        MIN_WORDS_AMOUNT_FOR_COMMENT.toString(),
                        MAX_SYMBOLS_AMOUNT_FOR_COMMENT.toString()
                    )
                    return@setOnClickListener
                }

                // Saving runs in the fragment's lifecycle scope, so it is cancelled if the
                // fragment is destroyed before it finishes.
                lifecycleScope.launch {
                    // The username is remembered even if the save below fails; fillFragment offers
                    // it for the next new post.
                    PrefManager.get()
                        .save("defaulPostUserName", mPost.username)

                    // An exception from the entity is logged and counts as a failure, which leaves
                    // the dialog open with a toast so the user can try again.
                    var success = false
                    try {
                        success = if (mPost.id > 0) {
                            mPostableEntity.updatePost(mPost)
                        } else {
                            mPostableEntity.addPost(mPost)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }

                    if (success) {
                        // The listener is called after dismissal, with the post carrying the
                        // trimmed fields.
                        dismiss()
                        mPostListener?.onPosted(mPost)
                    } else context?.toast(R.string.error_error2)
                }
            }
        }
        dlg.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        return dlg
    }


    private fun fillFragment() {
        if (mPost.id > 0) {
            mBinding.etUsername.setText(mPost.username)
            mBinding.etComment.setText(mPost.comment)
        } else {
            // A username already set on a new post is kept; only a null one is replaced by the
            // remembered name.
            if (mPost.username == null)
                mPost.username =
                    PrefManager.get().getString("defaulPostUserName", "")
            mBinding.etUsername.setText(mPost.username)
            mPost.comment?.let {
                mBinding.etComment.setText(it)
                mBinding.etComment.requestFocus()
            }
        }
    }

    private fun isUserNameAcceptable(username: String?): Boolean {
        // Counts characters of the trimmed name, with both bounds inclusive: 3 and 20 characters
        // pass, while 2 and 21 fail.
        return if (username == null) false else MIN_SYMBOLS_AMOUNT_FOR_NAME <= username.length && username.length <= MAX_SYMBOLS_AMOUNT_FOR_NAME
        // From 3 to 20 symbols
    }

    private fun isCommentAcceptable(comment: String?): Boolean {
        return if (comment == null) false else {
            // Words are pieces split on single spaces, so a double space adds an empty piece: "a
            // b c d" gives 5 pieces and meets the minimum of 5.
            val wordsAmount = comment.split(" ".toRegex()).toTypedArray().size
            wordsAmount >= MIN_WORDS_AMOUNT_FOR_COMMENT && comment.length <= MAX_SYMBOLS_AMOUNT_FOR_COMMENT
        }
    }

    interface PostListener {
        fun onPosted(post: Post)
    }

    /**
     * The checks and the error messages both use these limits, so changing a value here updates
     * both.
     */
    companion object {
        const val MIN_SYMBOLS_AMOUNT_FOR_NAME = 3
        const val MAX_SYMBOLS_AMOUNT_FOR_NAME = 20
        const val MIN_WORDS_AMOUNT_FOR_COMMENT = 5
        const val MAX_SYMBOLS_AMOUNT_FOR_COMMENT = 500
    }
}
