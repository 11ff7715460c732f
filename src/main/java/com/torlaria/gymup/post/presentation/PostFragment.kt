/*
 * Shows a dialog for writing or editing a post about a Postable entity, and sends the result
 * through that entity. onCreateDialog inflates the binding, fills the fields and installs the real
 * positive-button handler once the dialog is shown. That handler copies the entity and the trimmed
 * fields into post and validates them against the companion limits. It then runs addPost or
 * updatePost in lifecycleScope, and only success dismisses the dialog and reaches postListener.
 */
package com.torlaria.gymup.post.presentation

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.Postable
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.ui.base.activity.My3Activity
import com.torlaria.gymup.databinding.DialogPostBinding
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Диалог для написания отзыва об элементе. The framework rebuilds it through the no-argument
 * constructor, without the entity, post and listener, so a rebuilt dialog closes itself in
 * onCreate.
 */
class PostFragment() : DialogFragment() {
    /**
     * Set only by the secondary constructor, so they stay uninitialized in an instance the
     * framework rebuilds.
     */
    lateinit var postableEntity: Postable
    lateinit var post: Post
    var postListener: PostListener? = null

    constructor(postableEntity: Postable, post: Post, postListener: PostListener?) : this() {
        this.postableEntity = postableEntity
        this.post = post
        this.postListener = postListener
    }

    private lateinit var act: My3Activity
    private lateinit var binding: DialogPostBinding

    interface PostListener {
        fun onPosted(post: Post)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog rebuilt after a rotation or a process restore has no entity, post or listener.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        act = requireActivity() as My3Activity
        binding = DialogPostBinding.inflate(layoutInflater)
        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(act).apply {
            setTitle(R.string.post_adding_title)
            setCancelable(false)
            setView(binding.root)
            // A positive id marks an existing post, so the button reads save instead of add; the
            // null listener here is replaced in the show listener below.
            setPositiveButton((if (post.id > 0) R.string.action_save else R.string.action_add), null)
            setNegativeButton(R.string.action_cancel, null)
        }
        fillFragment()

        val alertDialog: AlertDialog = builder.create()
        // Setting the button's click listener after show replaces the dialog's own handler, which
        // would dismiss on every click, so the dialog stays open while validation fails.
        alertDialog.setOnShowListener {
            val bt: Button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            bt.setOnClickListener {
                post.entityType = postableEntity.getType()
                post.entityId = postableEntity.getId()
                // trim { it <= ' ' } strips spaces and control characters at both ends, so "
                // Alex\n" becomes "Alex".
                post.username = binding.etUsername.text.toString().trim { it <= ' ' }
                post.comment = binding.etComment.text.toString().trim { it <= ' ' }

                // валидация полей
                binding.etUsername.error = null
                if (!isUserNameAcceptable(post.username)) {
                    binding.etUsername.requestFocus()
                    binding.etUsername.error = getString(
                        R.string.post_userNameSize_error,
                        MIN_SYMBOLS_AMOUNT_FOR_NAME.toString(), MAX_SYMBOLS_AMOUNT_FOR_NAME.toString())
                    return@setOnClickListener
                }

                binding.etComment.error = null
                if (!isCommentAcceptable(post.comment)) {
                    binding.etComment.requestFocus()
                    binding.etComment.error = getString(
                        R.string.post_tooShort2_error,
                        MIN_WORDS_AMOUNT_FOR_COMMENT.toString(), MAX_SYMBOLS_AMOUNT_FOR_COMMENT.toString())
                    return@setOnClickListener
                }

                lifecycleScope.launch {
                    // The name becomes the default for the next new post before the request runs,
                    // whether or not posting succeeds.
                    PrefManager.get().save("defaulPostUserName", post.username)
                    // A thrown exception is logged and counted as failure, the same as a false
                    // result from addPost or updatePost.
                    val isPosted = try {
                        if (post.id > 0) {
                            postableEntity.updatePost(post)
                        } else {
                            postableEntity.addPost(post)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        false
                    }
                    if (isPosted) {
                        // Success closes the dialog before notifying the listener; failure keeps
                        // it open with a toast, and context is null-checked because the fragment
                        // may be detached by then.
                        dismiss()
                        postListener?.onPosted(post)
                    } else {
                        context?.toast(R.string.error_error2)
                    }
                }
            }
        }

        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        return alertDialog
    }

    /**
     * Existing posts show their stored fields; a new post with no name takes the last saved name
     * or empty, and a preset comment is shown and focused.
     */
    private fun fillFragment() {
        if (post.id > 0) {
            binding.etUsername.setText(post.username)
            binding.etComment.setText(post.comment)
        } else {
            if (post.username == null) {
                post.username = PrefManager.get().getString("defaulPostUserName", "")
            }
            binding.etUsername.setText(post.username)

            if (post.comment != null) {
                binding.etComment.setText(post.comment)
                binding.etComment.requestFocus()
            }
        }
    }

    /** Удовлетворяет ли имя автора? */
    private fun isUserNameAcceptable(username: String?): Boolean {
        // Both bounds are inclusive: "Al" (2) fails, while "Alex" (4) and any 20-character name
        // pass.
        return username != null && username.length >= MIN_SYMBOLS_AMOUNT_FOR_NAME
                && username.length <= MAX_SYMBOLS_AMOUNT_FOR_NAME
    }

    /** Удовлетворяет ли комментарий? */
    private fun isCommentAcceptable(comment: String?): Boolean {
        // Words are pieces between single spaces: "good gym with nice staff" splits into 5 and
        // passes, while the 500 cap counts every character.
        return comment != null && comment.split(" ".toRegex())
            .size >= MIN_WORDS_AMOUNT_FOR_COMMENT
                && comment.length <= MAX_SYMBOLS_AMOUNT_FOR_COMMENT
    }

    companion object {
        const val MIN_WORDS_AMOUNT_FOR_COMMENT = 5
        const val MAX_SYMBOLS_AMOUNT_FOR_COMMENT = 500
        const val MIN_SYMBOLS_AMOUNT_FOR_NAME = 3
        const val MAX_SYMBOLS_AMOUNT_FOR_NAME = 20
    }
}
