/*
 * Hands out WearWorkoutRepo.wearWorkoutFlow directly; each caller collects it, with no
 * transformation or state added here.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.common.domain.WearWorkout
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import kotlinx.coroutines.flow.Flow

class ListenWearWorkoutUseCase(private val wearWorkoutRepo: WearWorkoutRepo) {
    operator fun invoke(): Flow<WearWorkout> {
        return wearWorkoutRepo.wearWorkoutFlow
    }
}
