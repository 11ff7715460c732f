/*
 * Wraps a Workout for the list with its year, month and selection flag.
 */
package com.torlaria.gymup.feature.training.presentation.workouts.model

import com.torlaria.gymup.feature.training.domain.entity.Workout

data class WorkoutItem(
    val workout: Workout,
    val year: Int = -1,
    val month: Int = -1,
    val selected: Boolean = false
)
