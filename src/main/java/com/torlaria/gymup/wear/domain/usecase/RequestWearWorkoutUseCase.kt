/*
 * Fetches the current workout from the repository, optionally filtered by exercise search options.
 * Called with no argument, it passes null through.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.common.domain.SearchWExerciseOptions
import com.torlaria.gymup.common.domain.WearWorkoutResult
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo

class RequestWearWorkoutUseCase(private val wearWorkoutRepo: WearWorkoutRepo) {
    suspend operator fun invoke(searchWExerciseOptions: SearchWExerciseOptions? = null): WearWorkoutResult =
        wearWorkoutRepo.getCurrentWearWorkout(searchWExerciseOptions)
}
