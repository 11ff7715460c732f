/*
 * Decides whether the app may ask the user to rate it. It combines the time of the last prompt,
 * two config thresholds and the number of finished workouts.
 */
package com.torlaria.gymup.common.domain

import com.torlaria.gymup.common.utils.diffToNow
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class IsRateSuggestionAllowedUseCase(
    private val prefRepo: PrefRepo,
    private val configRepo: ConfigRepo,
    private val workoutRepo: WorkoutRepo
) {
    /**
     * Returns false as soon as either check fails. The timestamp is saved only when both checks
     * pass and register is true, so a plain query leaves the cooldown unchanged.
     */
    fun execute(register: Boolean): Boolean {
        // check timestamp of previous asking
        val diff = diffToNow(prefRepo.getLongOrNull("rateSuggestionTime"))
        if (diff < configRepo.getNoRateDuration()) return false

        // check workouts for enough experience
        val workoutsAmount = workoutRepo.getFinishedWorkoutsAmount()
        if (workoutsAmount < configRepo.getNoRateBeforeWorkouts()) return false

        if (register) {
            prefRepo.saveTimestamp("rateSuggestionTime")
        }
        return true
    }
}
