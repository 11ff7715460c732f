/*
 * Forwards a comment returned in a Bundle to the workout fragment.
 */
package com.torlaria.gymup.training.presentation.workout

import android.os.Bundle

internal class CommentResultListener(
    private val fragment: WorkoutFragment,
) : (String, Bundle) -> Unit {
    override fun invoke(key: String, bundle: Bundle) = with(fragment) {
        // The key argument is ignored; a missing entry passes null on.
        val newComment = bundle.getString("resultComment")
        applyNewComment(newComment)
    }
}
