/*
 * Handles a fragment result by copying its "resultComment" string into the fragment's strategy
 * text field; the request id is not used.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.os.Bundle

internal class CommentResultListener(
    private val fragment: ExerciseInfoAeFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestId: String, bundle: Bundle) {
        fragment.binding.etStrategy.setText(bundle.getString("resultComment"))
    }
}
