/*
 * Fills in a BaseExercise's one-rep max and its three rest times (after warming, after working,
 * after the exercise) from user preferences and, where enabled, from the last matching workout
 * exercise that the repository finds. It changes the passed object in place and saves nothing
 * itself.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

class CalcAutoParamsUseCase(
    private val wExerciseRepo: WExerciseRepo,
    private val prefProvider: PrefProvider
) {

    fun execute(baseExercise: BaseExercise) {
        val calcRestTime = prefProvider.getBoolean("calcRestTime", true)
        val overwriteRestTime = prefProvider.getBoolean("overwriteRestTime", false)
        val findPreviousRestTime = prefProvider.getBoolean("findPreviousRestTime", true)
        val calculateOneRepMax = prefProvider.getInt("oneRepMaxCalculatingWay", 1) == 1

        // The repository is queried only when a later step can use the result, which is when rest
        // times are copied from history or when the one-rep max is calculated. With calcRestTime
        // and calculateOneRepMax both false, no lookup happens.
        val lastSameWExercise = if (calcRestTime && findPreviousRestTime || calculateOneRepMax) {
            wExerciseRepo.getLastSameWExercise(baseExercise)
        } else {
            null
        }

        // The one-rep max is set before the early return below, so it still applies when rest-time
        // calculation is turned off.
        if (calculateOneRepMax && lastSameWExercise?.oneRepMaxKg != null) {
            baseExercise.oneRepMaxKg = lastSameWExercise.oneRepMaxKg
        }

        // With rest calculation off, all three rest times are cleared, including values that were
        // already set.
        if (!calcRestTime) {
            baseExercise.restAfterWarming = null
            baseExercise.restAfterWorking = null
            baseExercise.restAfterExercise = null
            return
        }

        if (findPreviousRestTime) {
            // A rest time is filled only when it is empty, unless overwriteRestTime is set. The
            // previous exercise's value wins, and restTime1 is used when there is no previous
            // exercise or its value is null.
            if (baseExercise.restAfterWarming == null || overwriteRestTime) {
                baseExercise.restAfterWarming = lastSameWExercise?.restAfterWarming
                    ?: prefProvider.restTime1
            }
            if (baseExercise.restAfterWorking == null || overwriteRestTime) {
                baseExercise.restAfterWorking = lastSameWExercise?.restAfterWorking
                    ?: prefProvider.restTime2
            }
            if (baseExercise.restAfterExercise == null || overwriteRestTime) {
                baseExercise.restAfterExercise = lastSameWExercise?.restAfterExercise
                    ?: prefProvider.restTime3
            }
        } else {
            if (baseExercise.restAfterWarming == null || overwriteRestTime) {
                baseExercise.restAfterWarming = prefProvider.restTime1
            }
            if (baseExercise.restAfterWorking == null || overwriteRestTime) {
                baseExercise.restAfterWorking = prefProvider.restTime2
            }
            if (baseExercise.restAfterExercise == null || overwriteRestTime) {
                baseExercise.restAfterExercise = prefProvider.restTime3
            }
        }
    }
}
