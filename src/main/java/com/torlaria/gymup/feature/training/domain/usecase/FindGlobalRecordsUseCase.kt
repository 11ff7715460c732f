/*
 * Builds a records set for the given exercise, fills it with all-time records, and returns it.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.domain.entity.RecordsSet

class FindGlobalRecordsUseCase() {
    operator fun invoke(thExercise: ThExercise): RecordsSet {
        val recordsSet = RecordsSet(thExercise = thExercise)
        recordsSet.findRecordsForAllTime()
        return recordsSet
    }
}
