/*
 * Compares the records reached in one workout exercise against the given all-time records and
 * reports each category that was beaten. A fresh records set is computed for the exercise's
 * ThExercise. Then ten metrics are checked in a fixed order, so the returned list keeps that order
 * and is empty when nothing is beaten.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.entity.RecordsSet
import com.torlaria.gymup.feature.training.domain.entity.WExercise

class FindNewRecordsUseCase(
    private val thExerciseRepo: ThExerciseRepo
) {
    operator fun invoke(wExercise: WExercise, globalRecords: RecordsSet): List<RecordNew> {
        val recordsNew = mutableListOf<RecordNew>()

        // The double-bang throws a NullPointerException if the repository has no ThExercise for
        // this id, so callers must pass an exercise whose ThExercise exists.
        val recordsSet = RecordsSet(
            thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!,
        )
        recordsSet.findRecordsForWExercise(wExercise)

        // Each check is strict: with a global max weight of 100 and a workout max of 100 nothing
        // is added, while 105 adds a RecordNew pairing the new value with the old one.
        if (recordsSet.maxWeight.value > globalRecords.maxWeight.value) {
            recordsNew.add(RecordNew(recordsSet.maxWeight, globalRecords.maxWeight))
        }
        if (recordsSet.max1RM.value > globalRecords.max1RM.value) {
            recordsNew.add(RecordNew(recordsSet.max1RM, globalRecords.max1RM))
        }
        if (recordsSet.maxTonnageAllSets.value > globalRecords.maxTonnageAllSets.value) {
            recordsNew.add(RecordNew(recordsSet.maxTonnageAllSets, globalRecords.maxTonnageAllSets))
        }
        if (recordsSet.maxTonnage1Set.value > globalRecords.maxTonnage1Set.value) {
            recordsNew.add(RecordNew(recordsSet.maxTonnage1Set, globalRecords.maxTonnage1Set))
        }
        if (recordsSet.maxReps1Set.value > globalRecords.maxReps1Set.value) {
            recordsNew.add(RecordNew(recordsSet.maxReps1Set, globalRecords.maxReps1Set))
        }
        if (recordsSet.maxRepsAllSets.value > globalRecords.maxRepsAllSets.value) {
            recordsNew.add(RecordNew(recordsSet.maxRepsAllSets, globalRecords.maxRepsAllSets))
        }
        if (recordsSet.maxDistance1Set.value > globalRecords.maxDistance1Set.value) {
            recordsNew.add(RecordNew(recordsSet.maxDistance1Set, globalRecords.maxDistance1Set))
        }
        if (recordsSet.maxDistanceAllSets.value > globalRecords.maxDistanceAllSets.value) {
            recordsNew.add(RecordNew(recordsSet.maxDistanceAllSets, globalRecords.maxDistanceAllSets))
        }
        if (recordsSet.maxTime1Set.value > globalRecords.maxTime1Set.value) {
            recordsNew.add(RecordNew(recordsSet.maxTime1Set, globalRecords.maxTime1Set))
        }
        if (recordsSet.maxTimeAllSets.value > globalRecords.maxTimeAllSets.value) {
            recordsNew.add(RecordNew(recordsSet.maxTimeAllSets, globalRecords.maxTimeAllSets))
        }
        return recordsNew
    }
}
