/*
 * Workout creation outcome: blocked needing Pro with the unused planned workouts, or success with
 * an id and an optional start action.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.training.domain.entity.Workout

sealed class CreateWorkoutResult {

    data class NeedProForPlanning(val notUsedPlannedWorkouts: List<Workout>) : CreateWorkoutResult()

    data class Success(val workoutId: Long, val actionOnStart: Int?) : CreateWorkoutResult()
}
