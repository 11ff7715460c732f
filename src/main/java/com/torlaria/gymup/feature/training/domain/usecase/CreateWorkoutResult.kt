/*
 * Result of creating a workout: either success with the new workout id and an optional start
 * action, or NeedProForPlanning.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.Workout

sealed class CreateWorkoutResult {

    data class Success(
        val workoutId: Long,
        val actionOnStart: Int?
    ) : CreateWorkoutResult()

    /**
     * Carries the planned workouts that were not used.
     */
    data class NeedProForPlanning(val notUsedPlannedWorkouts: List<Workout>) : CreateWorkoutResult()
}
