/*
 * Totals a workout from the statistics already stored on its root exercises, without computing
 * anything again, so each exercise's statistics must be saved first. Root exercises already
 * include their children, so only roots are summed. Two effort averages are kept: the raw one and
 * one made from rounded values. For example, efforts 2.4 and 3.4 give 2.9 and (2 + 3) / 2 = 2.5.
 * Exercises with an effort of 1 or less are left out of both averages.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import kotlin.math.roundToInt

class CalcAndSaveWorkoutStatisticUseCase (
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
) {
    operator fun invoke(workout: Workout) {
        var effortAuto1 = 0f
        var effortAuto2 = 0f
        var exercisesAmount = 0
        var setsAmount = 0
        var repsAmount = 0
        var tonnageKg = 0f
        var distanceM = 0f
        var effortSum = 0f
        var effortRoundedSum = 0f
        var effortCount = 0f

        for (wExercise: WExercise in wExerciseRepo.getWorkoutRootExercises(workout.id)) {
            exercisesAmount += wExercise.exercisesAmount ?: 0
            setsAmount += wExercise.setsAmount ?: 0
            repsAmount += wExercise.repsAmount ?: 0
            tonnageKg += wExercise.tonnageKg ?: 0f
            distanceM += wExercise.distanceM ?: 0f
            wExercise.effortAuto?.let { effort ->
                if (effort > 1) {
                    effortSum += effort
                    effortRoundedSum += effort.roundToInt()
                    effortCount++
                }
            }
        }

        // With no effort above 1, both averages stay 0.
        if (effortCount > 0) {
            effortAuto1 = effortSum / effortCount
            effortAuto2 = effortRoundedSum / effortCount
        }

        workout.apply {
            this.effortAuto1 = effortAuto1
            this.effortAuto2 = effortAuto2
            this.tonnageKg = tonnageKg
            this.distanceM = distanceM
            this.exercisesAmount = exercisesAmount
            this.setsAmount = setsAmount
            this.repsAmount = repsAmount
        }
        workoutRepo.saveWorkout(workout)
    }
}
