/*
 * Collects a user name and a comment for a Post in a Material alert dialog, then saves the post as
 * an update when its id is positive or as a new post otherwise. onCreateDialog inflates the
 * binding, prefills the fields through fillFragment and wires the positive button once the dialog
 * is shown, so a failed check leaves the dialog open. On a valid click the name is passed to the
 * profile repo, the post is saved, and on success the dialog closes and the listener is told. The
 * post and listener arrive only through the secondary constructor.
 */
package com.torlaria.gymup.post.presentation.post

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.DialogPostBinding
import com.torlaria.gymup.post.domain.entity.Post
import com.torlaria.gymup.post.domain.usecase.AddPostUseCase
import com.torlaria.gymup.post.domain.usecase.IsCommentAcceptableUseCase
import com.torlaria.gymup.post.domain.usecase.IsUserNameAcceptableUseCase
import com.torlaria.gymup.post.domain.usecase.UpdatePostUseCase
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Dialog that asks to enter user name and comment of current post. The framework rebuilds it
 * through the no-argument constructor, without the post and listener, so a rebuilt dialog closes
 * itself in onCreate.
 */
class PostDialogFragment() : DialogFragment() {
    /**
     * The dialog changes this object in place: each positive click overwrites its username and
     * comment from the fields, and the same object is handed to onPosted.
     */
    private lateinit var post: Post
    private var postListener: PostListener? = null

    constructor(post: Post, postListener: PostListener?) : this() {
        this.post = post
        this.postListener = postListener
    }

    private lateinit var binding: DialogPostBinding

    private val profileRepo: ProfileRepo by inject()
    private val isUserNameAcceptableUseCase: IsUserNameAcceptableUseCase by inject()
    private val isCommentAcceptableUseCase: IsCommentAcceptableUseCase by inject()
    private val updatePostUseCase: UpdatePostUseCase by inject()
    private val addPostUseCase: AddPostUseCase by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog rebuilt after a rotation or a process restore has no post or listener.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogPostBinding.inflate(layoutInflater)

        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.post_adding_title)
        builder.setCancelable(false)
        // Both the builder and the fragment flag are set, so back presses and outside taps do not
        // close the dialog; only the buttons do.
        isCancelable = false
        builder.setView(binding.root)
        // An id above zero marks an existing post and picks the Save label; zero or below picks
        // Add, and the click handler later picks addPostUseCase.
        builder.setPositiveButton(if (post.id > 0) R.string.action_save else R.string.action_add, null)
        builder.setNegativeButton(R.string.action_cancel, null)

        fillFragment()
        val dialog = builder.create()
        // The click handler is replaced after show because an AlertDialog button set through the
        // builder dismisses the dialog on every click, even when a check fails.
        dialog.setOnShowListener {
            val addButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            addButton.setOnSafeClickListener {
                post.username = binding.etUsername.text.toString().trim()
                post.comment = binding.etComment.text.toString().trim()

                // Each error is cleared before its check, so a field fixed since the last click
                // loses its old message; the first failing field ends the click.
                binding.etUsername.error = null
                if (!isUserNameAcceptableUseCase.execute(post.username)) {
                    binding.etUsername.requestFocus()
                    binding.etUsername.error =
                        getString(R.string.post_userNameSize_error, "3", "20")
                    return@setOnSafeClickListener
                }
                binding.etComment.error = null
                if (!isCommentAcceptableUseCase.execute(post.comment)) {
                    binding.etComment.requestFocus()
                    binding.etComment.error =
                        getString(R.string.post_tooShort2_error, "5", "500")
                    return@setOnSafeClickListener
                }
                lifecycleScope.launch {
                    // The name is stored in the profile before the save, so it is kept even when
                    // the save then fails.
                    profileRepo.updateUserName(post.username)
                    // An exception from either use case becomes false, so the user sees the error
                    // toast and the dialog stays open for another try.
                    val result = runCatching {
                        if (post.id > 0) updatePostUseCase.execute(post) else addPostUseCase.execute(post)
                    }.getOrDefault(false)
                    if (result) {
                        // The dialog is dismissed before the callback runs, so the listener sees
                        // it already closing.
                        dismiss()
                        postListener?.onPosted(post)
                    } else toast(R.string.error_error2)
                }
            }
        }
        // Asks for the soft keyboard to show as soon as the dialog window appears.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        return dialog
    }

    private fun fillFragment() {
        if (post.id > 0) {
            binding.etUsername.setText(post.username)
            binding.etComment.setText(post.comment)
        } else {
            // For a new post without a name, the current profile name is copied into the post
            // itself; if that is null too, the field is left empty.
            if (post.username == null) post.username = profileRepo.userNameFlow.value
            binding.etUsername.setText(post.username ?: "")

            if (post.comment != null) {
                binding.etComment.setText(post.comment)
                // Only a prefilled comment takes focus; otherwise focus stays where the layout
                // puts it.
                binding.etComment.requestFocus()
            }
        }
    }

    /**
     * Called only after a successful save, never on cancel or on failure.
     */
    interface PostListener {
        fun onPosted(post: Post)
    }
}
