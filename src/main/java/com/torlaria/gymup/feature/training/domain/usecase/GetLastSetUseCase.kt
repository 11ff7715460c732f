package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

/**
 * Get the most recent set at the past by exercise.
 *
 * Notes:
 * - For complex exercise is the most recent set among children.
 * - 'knownLastSetTime' in 'wExercise' will be updated.
 */
class GetLastSetUseCase(
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
) {
    operator fun invoke(wExercise: WExercise): WSet? {
        var latestSet: WSet? = null
        if (!wExercise.hasChild) {
            latestSet = setRepo.getLastSetForSingle(wExercise)
        } else {
            val childWExercises = wExerciseRepo.getChildWExercises(wExercise)
            for (child in childWExercises) {
                // Children are handled recursively, so a nested group yields its own latest set
                // and also updates its own knownLastSetTime; children with no sets are skipped.
                val latestSetChild = invoke(child) ?: continue
                // The comparison is strict, so when finish times tie the earlier child in list
                // order is kept.
                if (latestSet == null || latestSetChild.finishDateTime > latestSet.finishDateTime) {
                    latestSet = latestSetChild
                }
            }
        }

        // update knownLastSetTime
        wExercise.knownLastSetTime = latestSet?.finishDateTime
        return latestSet
    }
}
