/*
 * Forwards a new set to WearWorkoutRepo.addSetToWExercise and returns its SimpleResult unchanged,
 * with no checks of its own.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.common.domain.SimpleResult
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo

class AddSetToWExerciseUseCase(private val wearWorkoutRepo: WearWorkoutRepo) {
    suspend operator fun invoke(wearSet: WearSet): SimpleResult {
        return wearWorkoutRepo.addSetToWExercise(wearSet)
    }
}
