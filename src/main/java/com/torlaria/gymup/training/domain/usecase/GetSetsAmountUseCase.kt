/*
 * Returns the set count straight from WorkoutRepo, with no extra processing.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class GetSetsAmountUseCase(
    private val workoutRepo: WorkoutRepo
) {
    fun execute(): Int {
        return workoutRepo.getSetsAmount()
    }
}
