/*
 * Decides which measures an exercise records (weight, distance, time, reps). It copies them from
 * the last finished workout exercise of the same ThExercise, or, when there is none, derives them
 * from that ThExercise's type.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

class CalcOptimalMeasuresUseCase(
    private val wExerciseRepo: WExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo
) {

    operator fun invoke(baseExercise: BaseExercise) {
        // If no ThExercise is found, all four flags are left exactly as they were.
        val thExercise = thExerciseRepo.getThExercise(baseExercise.thExerciseId) ?: return
        // All four flags are cleared first, so the type branch below ends with only the flags it
        // names set.
        baseExercise.isMeasureWeight = false
        baseExercise.isMeasureDistance = false
        baseExercise.isMeasureTime = false
        baseExercise.isMeasureReps = false
        val lastFinishedWExercise = wExerciseRepo.getLastFinishedWExercise(thExercise)
        if (lastFinishedWExercise != null) {
            baseExercise.isMeasureWeight = lastFinishedWExercise.isMeasureWeight
            baseExercise.isMeasureDistance = lastFinishedWExercise.isMeasureDistance
            baseExercise.isMeasureTime = lastFinishedWExercise.isMeasureTime
            baseExercise.isMeasureReps = lastFinishedWExercise.isMeasureReps
            return
        }
        // Type 3 records time only, type 2 records distance and time, and any other type records
        // weight and reps.
        when (thExercise.type) {
            3 -> {
                baseExercise.isMeasureTime = true
            }
            2 -> {
                baseExercise.isMeasureDistance = true
                baseExercise.isMeasureTime = true
            }
            else -> {
                baseExercise.isMeasureWeight = true
                baseExercise.isMeasureReps = true
            }
        }
    }
}
