/*
 * Collects the thExercise ids of a workout's straight exercises whose state is WEXERCISE_FINISHED.
 * The repository supplies the exercises, and GetWExerciseStateUseCase decides which ones are
 * finished.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState

/**
 * Returns the thExercise ids of the finished straight exercises of the specific workout.
 */
class GetFinishedThExercisesIdsUseCase(
    private val wExerciseRepo: WExerciseRepo,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
) {
    operator fun invoke(workout: Workout): List<Long> {
        val straightWExercises = wExerciseRepo.getWorkoutStraightExercises(workout)
        val finishedWExercises = straightWExercises.filter { wExercise ->
            getWExerciseStateUseCase(wExercise) == WExerciseState.WEXERCISE_FINISHED
        }
        // mapNotNull drops finished exercises whose thExerciseId is null, and it keeps duplicate
        // ids.
        return finishedWExercises.mapNotNull { wExercise ->
            wExercise.thExerciseId
        }
    }
}
