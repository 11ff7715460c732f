/*
 * Passes the "resultComment" string of a fragment result to the workout fragment, which receives
 * null if the key is absent.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle

internal class CommentResultListener(
    private val fragment: WorkoutFragment
) : Function2<String, Bundle, Unit> {
    override fun invoke(requestKey: String, result: Bundle) {
        val comment = result.getString("resultComment")
        fragment.applyNewComment(comment)
    }
}
