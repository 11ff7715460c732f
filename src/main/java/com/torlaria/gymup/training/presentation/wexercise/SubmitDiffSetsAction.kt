/*
 * Submits a captured DiffSetItem list to the fragment's adapter only when invoked.
 */
package com.torlaria.gymup.training.presentation.wexercise

internal class SubmitDiffSetsAction(
    private val fragment: WExerciseFragment,
    private val items: List<DiffSetItem>
) : () -> Unit {

    override fun invoke() {
        fragment.diffSetsAdapter.submitList(items)
    }
}
