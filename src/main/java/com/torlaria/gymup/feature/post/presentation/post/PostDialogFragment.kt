/*
 * Shows a modal dialog where the user writes or edits a post's user name and comment, checks both
 * with injected use cases, and saves through the update or the add use case. The secondary
 * constructor must supply the post and listener before the framework calls onCreate and
 * onCreateDialog. onCreateDialog inflates the binding, fills the fields from the post and wires
 * the positive button. On a successful save the dialog closes and the listener gets the same post
 * object with its new values. On failure a toast appears and the dialog stays open.
 */
package com.torlaria.gymup.feature.post.presentation.post

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.R
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.DialogPostBinding
import com.torlaria.gymup.feature.post.domain.entity.Post
import com.torlaria.gymup.feature.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.feature.post.domain.usecase.IsCommentAcceptableUseCase
import com.torlaria.gymup.feature.post.domain.usecase.IsUserNameAcceptableUseCase
import com.torlaria.gymup.feature.post.domain.usecase.UpdatePostUseCase
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Dialog for making post. The framework rebuilds it through the no-argument constructor, without
 * the post and listener, so a rebuilt dialog closes itself in onCreate.
 */
class PostDialogFragment() : DialogFragment() {

    /**
     * Only the secondary constructor sets this, and onCreateDialog reads it, so a dialog built
     * without it throws on first access.
     */
    lateinit var post: Post
    var postListener: PostListener? = null

    constructor(post: Post, postListener: PostListener?) : this() {
        this.post = post
        this.postListener = postListener
    }

    /**
     * Assigned in onCreateDialog before fillFragment and the click handler use it.
     */
    private lateinit var binding: DialogPostBinding
    internal val profileManager: ProfileManager by inject()
    private val isUserNameAcceptableUseCase: IsUserNameAcceptableUseCase by inject()
    private val isCommentAcceptableUseCase: IsCommentAcceptableUseCase by inject()
    internal val updatePostUseCase: UpdatePostUseCase by inject()
    internal val addPostUseCase: AddPostUseCase by inject()


    /**
     * Called only after a save returns true, and after the dialog has been dismissed.
     */
    fun interface PostListener {
        fun onPosted(post: Post)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog rebuilt after a rotation or a process restore has no post or listener.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogPostBinding.inflate(layoutInflater)
        // The positive button gets a null listener here, and its real handler is attached in the
        // show listener. This stops AlertDialog from closing itself when validation fails.
        val builder = MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.post_adding_title)
            setCancelable(false)
            // Both the dialog and the fragment are made non-cancelable, so back presses and
            // outside taps do nothing and only the buttons close it.
            this@PostDialogFragment.isCancelable = false
            setView(binding.root)
            // The label follows the id. For example, id 7 shows Save and updates, while id 0 shows
            // Add and adds.
            setPositiveButton (if (post.id>0) R.string.action_save else R.string.action_add, null)
            setNegativeButton (R.string.action_cancel, null)
        }
        fillFragment()

        val dialog: AlertDialog = builder.create().apply {
            setOnShowListener {
                val button: Button = getButton(DialogInterface.BUTTON_POSITIVE)
                button.setOnSafeClickListener {
                    // The trimmed text is written into the post before validation, so a rejected
                    // attempt still leaves the post changed.
                    post.username = binding.etUsername.text.toString().trim()
                    post.comment = binding.etComment.text.toString().trim()

                    binding.etUsername.error = null
                    if (! isUserNameAcceptableUseCase.execute(post.username)) {
                        binding.etUsername.requestFocus()
                        // The bounds in the message are literal strings passed to the format, not
                        // values read from the use case.
                        binding.etUsername.error = getString(R.string.post_userNameSize_error,
                            "3",
                            "20"
                        )
                        return@setOnSafeClickListener
                    }
                    binding.etComment.error = null
                    if (! isCommentAcceptableUseCase.execute(post.comment)) {
                        binding.etComment.requestFocus()
                        binding.etComment.error = getString(R.string.post_tooShort2_error,
                            "5",
                            "500")
                        return@setOnSafeClickListener
                    }

                    // The coroutine is tied to the fragment's lifecycle. The profile name is
                    // stored before the save, so it changes even when the save fails. runCatching
                    // turns any thrown exception into a false result.
                    this@PostDialogFragment.lifecycleScope.launch {
                        profileManager.updateUserName(post.username)
                        val result = runCatching {
                            if (post.id > 0) updatePostUseCase.execute(post)
                            else addPostUseCase.execute(post)
                        }.getOrDefault(false)
                        if (result) {
                            this@PostDialogFragment.dismiss()
                            postListener?.onPosted(post)
                        } else {
                            toast(R.string.error_error2)
                        }
                    }
                }
            }
        }
        // Keeps the soft keyboard shown while the dialog is up.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        return dialog
    }

    private fun fillFragment() {
        // When editing, the fields show the post as it is. When adding, a missing user name comes
        // from the profile's current value, and a preset comment is filled in and focused only
        // when it is not null.
        if (post.id > 0) {
            // dialog is opened to edit post
            binding.etUsername.setText(post.username)
            binding.etComment.setText(post.comment)
        } else {
            // dialog is opened to add post
            if (post.username == null)
                post.username = profileManager.userNameFlow.value
            binding.etUsername.setText(post.username ?: "")
            post.comment?.let {
                binding.etComment.setText(it)
                binding.etComment.requestFocus()
            }
        }
    }
}
