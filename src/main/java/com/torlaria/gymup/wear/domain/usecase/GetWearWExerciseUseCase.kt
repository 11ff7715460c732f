/*
 * Looks up an exercise in the latest workout state from the repository flow.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.common.domain.WearWExercise
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import kotlinx.coroutines.flow.firstOrNull

class GetWearWExerciseUseCase(private val wearWorkoutRepo: WearWorkoutRepo) {
    suspend operator fun invoke(wearWExerciseId: Long): WearWExercise? {
        // firstOrNull suspends until the first emission, and returns null if the flow completes
        // without emitting.
        val currentWearWorkout = wearWorkoutRepo.wearWorkoutFlow.firstOrNull()
        val currentWearWExercise = currentWearWorkout?.wearWExercise

        // A null workout, a missing exercise or a different id all give null; for example, asking
        // for 5 while the current exercise has id 7 returns null.
        return if (currentWearWExercise?.wExerciseId == wearWExerciseId)
            currentWearWExercise
        else
            null
    }
}
