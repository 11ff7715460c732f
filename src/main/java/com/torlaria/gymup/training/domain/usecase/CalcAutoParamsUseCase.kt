/*
 * Fills in one-rep max and the three rest times on an exercise before it is saved, using
 * preferences and the most recent matching exercise from the workout repository. That earlier
 * exercise is looked up only when one of these values needs it. Rest values already present are
 * kept unless overwriting is enabled.
 */
package com.torlaria.gymup.training.domain.usecase

import com.torlaria.gymup.exercise.domain.BaseExercise
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class CalcAutoParamsUseCase(
    private val workoutRepo: WorkoutRepo,
    private val prefRepo: PrefRepo
) {

    // Calculate parameter of rest time and one rep max
    fun execute(baseExercise: BaseExercise) {
        // Defaults apply when a preference was never set: rest calculation on, overwrite off,
        // previous lookup on, and one-rep max calculation way 1.
        val calcRestTime = prefRepo.getBoolean("calcRestTime", true)
        val overwriteRestTime = prefRepo.getBoolean("overwriteRestTime", false)
        val findPreviousRestTime = prefRepo.getBoolean("findPreviousRestTime", true)
        val oneRepMaxEnabled: Boolean =
            prefRepo.getInt("oneRepMaxCalculatingWay", 1) == 1

        // && binds tighter than ||, so the lookup runs when previous rest times are wanted or
        // one-rep max is enabled.
        val lastSameWExercise = if (calcRestTime && findPreviousRestTime || oneRepMaxEnabled) {
            workoutRepo.getLastSameWExercise(baseExercise)
        } else null

        // ONE REP MAX
        if (oneRepMaxEnabled) {
            // A previous exercise with no one-rep max leaves the current value untouched.
            if (lastSameWExercise != null && lastSameWExercise.oneRepMaxKg != null) {
                baseExercise.oneRepMaxKg = lastSameWExercise.oneRepMaxKg
            }
        }

        // REST TIME
        if (calcRestTime.not()) {
            // With rest calculation off, all three rest values are cleared even if they were
            // already set.
            baseExercise.restAfterWarming = null
            baseExercise.restAfterWorking = null
            baseExercise.restAfterExercise = null
        } else {
            if (findPreviousRestTime) {
                // Example: restAfterWarming of 60 with overwrite off stays 60; with overwrite on
                // it takes the previous exercise's value, or getRestTime1 when there is none.
                if (baseExercise.restAfterWarming == null || overwriteRestTime) {
                    baseExercise.restAfterWarming =
                        lastSameWExercise?.restAfterWarming ?: prefRepo.getRestTime1()
                }
                if (baseExercise.restAfterWorking == null || overwriteRestTime) {
                    baseExercise.restAfterWorking =
                        lastSameWExercise?.restAfterWorking ?: prefRepo.getRestTime2()
                }
                if (baseExercise.restAfterExercise == null || overwriteRestTime) {
                    baseExercise.restAfterExercise =
                        lastSameWExercise?.restAfterExercise ?: prefRepo.getRestTime3()
                }
            } else {
                // Without the lookup, warming, working and after-exercise rests come from
                // getRestTime1, getRestTime2 and getRestTime3 in that order.
                if (baseExercise.restAfterWarming == null || overwriteRestTime) {
                    baseExercise.restAfterWarming = prefRepo.getRestTime1()
                }
                if (baseExercise.restAfterWorking == null || overwriteRestTime) {
                    baseExercise.restAfterWorking = prefRepo.getRestTime2()
                }
                if (baseExercise.restAfterExercise == null || overwriteRestTime) {
                    baseExercise.restAfterExercise = prefRepo.getRestTime3()
                }
            }
        }
    }
}
