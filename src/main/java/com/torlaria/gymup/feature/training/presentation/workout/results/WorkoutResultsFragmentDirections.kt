/*
 * Exposes the single navigation action from the workout results screen to the profile screen. The
 * private constructor makes the companion the only way to reach it.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.torlaria.gymup.R

public class WorkoutResultsFragmentDirections private constructor() {
    public companion object {
        public fun actionWorkoutResultsFragmentToProfileFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_workoutResultsFragment_to_profileFragment)
    }
}
