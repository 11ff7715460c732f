/*
 * Click handler for a WorkoutItem that opens the workout screen for workoutItem.workout.id. It
 * passes Int.MIN_VALUE as actionOnStart, where the section first and second clicks pass 1 and 2.
 * The id is read when the click fires, not at construction.
 */
package com.torlaria.gymup.main.presentation.home.home

import android.view.View

import androidx.navigation.fragment.findNavController

import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.feature.main.presentation.home.home.HomeFragment
import com.torlaria.gymup.feature.main.presentation.home.home.HomeFragmentDirections
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem

private class WorkoutSectionItemClick(
    private val workoutItem: WorkoutItem,
    private val fragment: HomeFragment
) : (View) -> Unit {
    override fun invoke(it: View) {
        val action = HomeFragmentDirections
            .actionHomeFragmentToWorkoutFragment(
                workoutId = workoutItem.workout.id,
                actionOnStart = Int.MIN_VALUE
            )
        fragment.findNavController().navigateSafe(action)
    }
}
