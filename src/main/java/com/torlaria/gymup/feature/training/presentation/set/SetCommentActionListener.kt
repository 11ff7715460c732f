/*
 * Connects the set screen's comment widget to navigation: choosing a comment opens the comments
 * screen and feeds the text it returns back into the fragment, while clearing resets the comment
 * section to null.
 */
package com.torlaria.gymup.feature.training.presentation.set

import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController

import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentSetBinding
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment

class SetCommentActionListener(
    private val binding: FragmentSetBinding,
    private val fragment: SetFragment
) : CommentView.ActionListener {
    override fun onChooseClicked() {
        // Sends the comment currently shown, the set-comment type and the exercise id; a null
        // exercise id becomes Long.MIN_VALUE so the argument always gets a Long.
        val action = SetFragmentDirections.actionSetFragmentToCommentFragment(
            binding.cvComment.text,
            CommentsFragment.TYPE_SET_COMMENT,
            fragment.wExercise.thExerciseId ?: Long.MIN_VALUE
        )
        // After navigating, a result listener for "requestKeyComment" is registered; it passes the
        // "resultComment" string, which may be null, to updateCommentSection.
        fragment.findNavController().navigateSafe(action)

        // установка слушателя результата комментария
        fragment.setFragmentResultListener("requestKeyComment") { _, bundle ->
            fragment.updateCommentSection(bundle.getString("resultComment"))
        }
    }

    /**
     * Null goes through the same update path that a returned comment takes.
     */
    override fun onClearClicked() {
        fragment.updateCommentSection(null)
    }

    override fun onCommentClicked() {
        // do nothing
    }
}
