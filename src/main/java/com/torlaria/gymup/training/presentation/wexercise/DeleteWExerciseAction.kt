/*
 * Acts as a no-argument callback that runs the view model's delete-exercise handler.
 */
package com.torlaria.gymup.training.presentation.wexercise

internal class DeleteWExerciseAction(
    private val fragment: WExerciseFragment
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.onDeleteWExerciseSubmitted()
    }
}
