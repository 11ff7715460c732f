/*
 * Finds the planned counterpart of an exercise. It loads the exercise's workout, loads the workout
 * named by plannedFrom, and lets GetMostRelevantWExerciseInWorkoutUseCase pick the match there.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

/**
 * Get 'similar' planned [WExercise] to this.
 *
 * @return [WExercise] or null if planned [WExercise] not found
 */
class GetPlannedWExerciseUseCase(
    private val workoutRepo: WorkoutRepo,
    private val getMostRelevantWExerciseInWorkoutUseCase: GetMostRelevantWExerciseInWorkoutUseCase,
) {
    operator fun invoke(wExercise: WExercise): WExercise? {
        // The exercise's own workout must exist, or the !! throws.
        val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        // Returns null when no workout is found for plannedFrom.
        val plannedTouchWorkout = workoutRepo.getWorkout(workout.plannedFrom) ?: return null
        return getMostRelevantWExerciseInWorkoutUseCase(wExerciseSrc = wExercise, workoutForSearch = plannedTouchWorkout)
    }
}
