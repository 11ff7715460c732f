package com.torlaria.gymup.training.presentation.set

import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController

import com.torlaria.gymup.common.presentation.widget.CommentView
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentSetBinding

class SetCommentActionListener(
    private val binding: FragmentSetBinding,
    private val fragment: SetFragment
) : CommentView.ActionListener {

    override fun onCommentClicked() {
    }

    override fun onChooseClicked() {
        val action = SetFragmentDirections.actionSetFragmentToCommentFragment(
            binding.cvComment.getText(),
            6,
            fragment.wExercise.thExerciseId ?: Long.MIN_VALUE
        )
        fragment.findNavController().navigateSafe(action)

        // Registering again under this key replaces the earlier listener; a missing
        // "resultComment" arrives as null.
        fragment.setFragmentResultListener("requestKeyComment") { _, bundle ->
            val newComment = bundle.getString("resultComment")
            fragment.updateCommentSection(newComment)
        }
    }

    override fun onClearClicked() {
        // Null clears the comment.
        fragment.updateCommentSection(null)
    }
}
