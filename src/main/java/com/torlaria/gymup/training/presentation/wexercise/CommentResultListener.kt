/*
 * Passes the resultComment string from a fragment result to the view model and ignores the request
 * key; a missing entry arrives as null.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.os.Bundle

internal class CommentResultListener(
    private val fragment: WExerciseFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        val comment = bundle.getString("resultComment")
        fragment.viewModel.onCommentSelected(comment)
    }
}
