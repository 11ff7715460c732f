/*
 * Acts as a no-argument callback that runs the view model's delete-sets handler.
 */
package com.torlaria.gymup.training.presentation.wexercise

internal class DeleteSetsAction(
    private val fragment: WExerciseFragment
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.onDeleteSetsSubmitted()
    }
}
