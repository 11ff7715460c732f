/*
 * Reads the "resultThExerciseId" long from a fragment result and has the fragment refresh all its
 * views for that id; the request id is not used.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.os.Bundle

internal class ThExerciseResultListener(
    private val fragment: ExerciseInfoAeFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestId: String, bundle: Bundle) {
        // A missing key yields 0, which is still passed on.
        val thExerciseId = bundle.getLong("resultThExerciseId")
        fragment.updateAllViewsByThExerciseId(thExerciseId)
    }
}
