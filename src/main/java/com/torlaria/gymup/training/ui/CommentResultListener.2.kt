/*
 * Result callback that reads the nullable "resultComment" string from the bundle and passes it to
 * the fragment's applyNewComment.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle

private class CommentResultListener(private val fragment: WExerciseFragment) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        val newComment = bundle.getString("resultComment")
        fragment.applyNewComment(newComment)
    }
}
