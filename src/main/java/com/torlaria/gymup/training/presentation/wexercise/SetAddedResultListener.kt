/*
 * Tells the view model that a set was added; the result's key and bundle are ignored.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.os.Bundle

internal class SetAddedResultListener(
    private val fragment: WExerciseFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        fragment.viewModel.onSetAdded()
    }
}
