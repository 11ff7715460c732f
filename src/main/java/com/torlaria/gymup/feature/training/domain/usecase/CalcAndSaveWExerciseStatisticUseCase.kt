/*
 * Computes one workout exercise's statistics, writes them onto the WExercise and saves it. An
 * exercise without children is measured from its sets. An exercise with children first runs invoke
 * on each child, which saves that child, and then sums the children's stored results. The
 * WExercise passed in is changed in place as well as saved.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import com.torlaria.gymup.feature.training.domain.entity.getTonnage
import com.torlaria.gymup.feature.training.domain.entity.getTotalDistance
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

class CalcAndSaveWExerciseStatisticUseCase(
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo
) {
    operator fun invoke(wExercise: WExercise) {
        var setsAmount = 0
        var exercisesAmount = 0 /* 0 or 1 for an exercise without children */
        var repsAmount = 0
        var tonnageKg = 0f
        var distanceM = 0f
        var timeMin = 0f
        var avgRestTimeMs = 0L
        var effortAuto = 0f

        if (!wExercise.hasChild) {
            val sets = setRepo.getSets(wExercise.id)
            var firstSetTime: Long = 0
            var lastSetTime: Long = 0
            var nSet = 0
            var isEffortSum = 0f
            var isEffortCount = 0f

            for (set: WSet in sets) {
                // The first and last finish times are taken by list position over all sets,
                // whether or not a set counts as measured.
                if (nSet == 0) firstSetTime = set.finishDateTime
                if (nSet == sets.size - 1) lastSetTime = set.finishDateTime

                // is set a measured?
                val isWeightSet = wExercise.isMeasureWeight && set.weightKg != null
                val isDistanceSet = wExercise.isMeasureDistance && set.distanceM != null
                val isTimeSet = wExercise.isMeasureTime && set.timeMin!=null
                val isRepSet = wExercise.isMeasureReps && set.reps != null
                // A set counts only if it has a value in at least one field this exercise
                // measures. One such set is enough to make exercisesAmount 1.
                if (isWeightSet || isDistanceSet || isTimeSet || isRepSet) {
                    exercisesAmount = 1
                    setsAmount += 1
                }
                // A rep set adds getRepsSmart cut down to Int. A measured set without reps counts
                // as one rep.
                if (isRepSet)
                    repsAmount += set.getRepsSmart().toInt()
                else if (isWeightSet || isDistanceSet || isTimeSet)
                    repsAmount += 1

                if (isWeightSet) tonnageKg += set.getTonnage(UnitHelper.UNIT_WEIGHT_KG)
                if (isDistanceSet) distanceM += set.getTotalDistance(UnitHelper.UNIT_DISTANCE_M)
                if (isTimeSet) timeMin += set.timeMin!!

                // Efforts of 1 or less are left out. For example, efforts 2, 1 and 4 average to (2
                // + 4) / 2 = 3.
                set.effort?.let { effort ->
                    if (effort > 1) {
                        isEffortSum += effort
                        isEffortCount++
                    }
                }
                nSet++
            }
            // For example, 3 measured sets finished at 0, 120000 and 300000 ms give 300000 / 2 =
            // 150000 ms. With one set or none, the result is 0.
            avgRestTimeMs = if (setsAmount > 1)
                (lastSetTime - firstSetTime) / (setsAmount - 1)
            else
                0
            effortAuto = if (isEffortCount > 0)
                isEffortSum / isEffortCount
            else 0f
        }
        else /* wExercise has child */ {
            var wExerciseEffortAutoSum = 0f
            var wExerciseEffortAutoCount = 0
            val childWExs = wExerciseRepo.getChildWExercises(wExercise)
            for (childWEx in childWExs) {
                // The recursion changes childWEx in place, so the reads below pick up the values
                // that were just computed.
                invoke(childWEx)

                val childEffortAuto = childWEx.effortAuto
                if (childEffortAuto != null && childEffortAuto > 1) {
                    wExerciseEffortAutoSum += childEffortAuto
                    wExerciseEffortAutoCount += 1
                }

                tonnageKg += childWEx.tonnageKg ?: 0f
                distanceM += childWEx.distanceM ?: 0f
                timeMin += childWEx.timeMin ?: 0f
                exercisesAmount += childWEx.exercisesAmount ?: 0
                setsAmount += childWEx.setsAmount ?: 0
                repsAmount += childWEx.repsAmount ?: 0
            }
            effortAuto = if (wExerciseEffortAutoCount>0)
                wExerciseEffortAutoSum / wExerciseEffortAutoCount //as float
            else
                0f
            // An exercise with children gets no rest average of its own.
            avgRestTimeMs = 0L
        }

        wExercise.apply {
            this.effortAuto = effortAuto
            this.tonnageKg = tonnageKg
            this.distanceM = distanceM
            this.timeMin = timeMin
            this.exercisesAmount = exercisesAmount
            this.setsAmount = setsAmount
            this.repsAmount = repsAmount
            this.avgRestTimeMs = avgRestTimeMs
        }
        wExerciseRepo.saveWExercise(wExercise)
    }
}
