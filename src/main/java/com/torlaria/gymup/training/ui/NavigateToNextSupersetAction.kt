/*
 * Runs when moving on within a superset. With no next exercise, it posts an empty "finishCircuit"
 * fragment result and pops the back stack. Otherwise, it opens the same exercise screen through
 * its self-action, passing the next exercise's id.
 */
package com.torlaria.gymup.training.ui

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.feature.training.presentation.wexercise.main.WExerciseFragment
import com.torlaria.gymup.feature.training.presentation.wexercise.main.WExerciseFragmentDirections

private class NavigateToNextSupersetAction(
    private val nextExerciseInSuperset: Exercise?,
    private val fragment: WExerciseFragment
) : () -> Unit {
    override fun invoke() {
        if (nextExerciseInSuperset == null) {   // no next exercise in the superset => finish the circuit
            // The result is posted before the pop, and its bundle is empty, so the key alone
            // signals that the circuit is finished.
            fragment.setFragmentResult("finishCircuit", bundleOf())
            fragment.findNavController().popBackStack()
        } else {
            // The next exercise's id becomes the new destination's wExerciseId argument, and the
            // call goes through navigateSafe instead of a plain navigate.
            val directions =
                WExerciseFragmentDirections.actionWExerciseFragmentSelf(nextExerciseInSuperset.id)
            fragment.findNavController().navigateSafe(directions)
        }
    }
}
