/*
 * Marks a workout exercise finished at the given time and saves it together with its children. For
 * a childless exercise linked to a ThExercise, it also passes the time to that ThExercise's
 * last-usage record.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

class SetWExerciseFinishedUseCase(
    private val wExerciseRepo: WExerciseRepo,
    private val thExerciseRepo: ThExerciseRepo
) {
    operator fun invoke(wExercise: WExercise, dateTime: Long) {
        // Removes this exercise from the repository cache before it is changed and saved.
        wExerciseRepo.cachedWExercises.remove(wExercise.id)
        wExercise.finishDateTime = dateTime

        wExerciseRepo.setWExerciseFinishedWithChild(wExercise, dateTime)
        wExercise.thExerciseId?.apply {
            // Exercises that have children skip the usage update.
            if (!wExercise.hasChild) {
                thExerciseRepo.saveLastUsageTimeIfGreater(this, dateTime)
            }
        }
    }
}
