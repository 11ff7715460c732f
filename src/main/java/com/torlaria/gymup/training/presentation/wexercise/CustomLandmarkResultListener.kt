/*
 * Passes the resultWExerciseId long from a fragment result to the view model as the chosen custom
 * landmark; a missing key yields 0, not null.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.os.Bundle

internal class CustomLandmarkResultListener(
    private val fragment: WExerciseFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        val wExerciseId = bundle.getLong("resultWExerciseId")
        fragment.viewModel.onCustomLandmarkSelected(wExerciseId)
    }
}
