/*
 * Handles the comment widget's actions on the set screen: choosing opens the comment screen and
 * feeds its returned resultComment to updateCommentSection, while clearing passes null there.
 */
package com.torlaria.gymup.training.presentation.set

import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController

import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentSetBinding
import com.torlaria.gymup.feature.training.presentation.set.SetFragment
import com.torlaria.gymup.feature.training.presentation.set.SetFragmentDirections

class SetCommentActionListener(
    private val binding: FragmentSetBinding,
    private val fragment: SetFragment
) : CommentView.ActionListener {

    override fun onCommentClicked() {
    }

    override fun onChooseClicked() {
        // A missing thExerciseId is sent as Long.MIN_VALUE.
        val action = SetFragmentDirections.actionSetFragmentToCommentFragment(
            binding.cvComment.text,
            6,
            fragment.wExercise.thExerciseId ?: Long.MIN_VALUE
        )
        fragment.findNavController().navigateSafe(action)

        // The listener replaces any earlier one for requestKeyComment; a result lacking
        // resultComment yields null, which clears the comment just like onClearClicked.
        fragment.setFragmentResultListener("requestKeyComment") { _, bundle ->
            val newComment = bundle.getString("resultComment")
            fragment.updateCommentSection(newComment)
        }
    }

    override fun onClearClicked() {
        fragment.updateCommentSection(null)
    }
}
