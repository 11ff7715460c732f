/*
 * Passes the resultThExerciseId long from a fragment result to the view model as the chosen
 * analog; a missing key yields 0.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.os.Bundle

internal class ThExerciseAnalogResultListener(
    private val fragment: WExerciseFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        val thExerciseId = bundle.getLong("resultThExerciseId")
        fragment.viewModel.onThExerciseAnalogSelected(thExerciseId)
    }
}
