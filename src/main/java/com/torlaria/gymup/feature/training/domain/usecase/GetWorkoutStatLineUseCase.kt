/*
 * Computes the display strings for a workout's summary line. Each optional part is null when it
 * does not apply, so callers such as GetWorkoutContentAsTextUseCase can drop it with
 * listOfNotNull, while the counts part is always present. Units follow LocaleManager.metricSystem,
 * and ResProvider.getValWithUnit formats each value together with its unit.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toDurationAsTimeByMs
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAuto
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.feature.training.domain.entity.distanceInUnit
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableResultDuration
import com.torlaria.gymup.feature.training.domain.entity.resultDuration
import com.torlaria.gymup.feature.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class GetWorkoutStatLineUseCase(
    private val workoutRepo: WorkoutRepo,
    private val localeManager: LocaleManager,
    private val resProvider: ResProvider,
) {

    operator fun invoke(workout: Workout): WorkoutStatData {
        // Duration is shown only when isAcceptableResultDuration() accepts the result; otherwise
        // it stays null.
        val duration = if (workout.isAcceptableResultDuration()) {
            workout.resultDuration().toDurationAsTimeByMs()
        } else null
        // Unit codes for metric vs imperial systems
        val tonnage =
            if (workout.tonnageKg.positiveOrNull() != null) {
                // Metric tonnage is expressed in tons and imperial tonnage in pounds. The part is
                // skipped whenever positiveOrNull gives null for tonnageKg.
                val unit = if (localeManager.metricSystem) {
                    UnitHelper.UNIT_WEIGHT_TON
                } else {
                    UnitHelper.UNIT_WEIGHT_LB
                }
                resProvider.getValWithUnit(workout.tonnageInUnit(unit), unit)
            } else null

        // The distance part likewise appears only when distanceM passes positiveOrNull, in
        // kilometres or miles.
        val distance = if (workout.distanceM.positiveOrNull() != null) {
            val unit = if (localeManager.metricSystem) {
                UnitHelper.UNIT_DISTANCE_KM
            } else {
                UnitHelper.UNIT_DISTANCE_MI
            }
            resProvider.getValWithUnit(workout.distanceInUnit(unit), unit)
        } else null

        // Missing counts print as 0, so 5 exercises with unknown sets and reps gives "5 / 0 / 0".
        val exercisesSetsReps =
            "${workout.exercisesAmount ?: 0} / ${workout.setsAmount ?: 0} / ${workout.repsAmount ?: 0}"

        // A positive value such as 73 yields "73%" together with the avgEffortAuto value. Zero or
        // below leaves both fields null.
        val avgHsaPercents: Int = workout.avgEffortAutoInPercents()
        return WorkoutStatData(
            duration = duration,
            tonnage = tonnage,
            distance = distance,
            exercisesSetsReps = exercisesSetsReps,
            avgHsaPercents = if (avgHsaPercents > 0) "$avgHsaPercents%" else null,
            avgEffortAuto = if (avgHsaPercents > 0) workout.avgEffortAuto() else null,
        )
    }
}
