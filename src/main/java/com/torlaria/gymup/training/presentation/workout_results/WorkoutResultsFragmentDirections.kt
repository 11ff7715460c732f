/*
 * Exposes the single navigation action from the workout results screen to the profile screen as
 * NavDirections without arguments.
 */
package com.torlaria.gymup.training.presentation.workout_results

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion factory as the only way to use this class.
 */
class WorkoutResultsFragmentDirections private constructor() {
    companion object {
        fun actionWorkoutResultsFragmentToProfileFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_workoutResultsFragment_to_profileFragment)
    }
}
