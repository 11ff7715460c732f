/*
 * Asks the workout repository to finish the exercise with the given id and returns the
 * repository's result unchanged.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo

class RequestWExerciseFinishingUseCase(private val wearWorkoutRepo: WearWorkoutRepo) {

    suspend operator fun invoke(wExerciseId: Long): SimpleResult {
        return wearWorkoutRepo.finishWExercise(wExerciseId)
    }
}
