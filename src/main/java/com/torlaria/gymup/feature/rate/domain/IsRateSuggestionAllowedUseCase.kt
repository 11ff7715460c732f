package com.torlaria.gymup.feature.rate.domain

import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class IsRateSuggestionAllowedUseCase(
    private val prefProvider: PrefProvider,
    private val configProvider: ConfigProvider,
    private val workoutRepo: WorkoutRepo
) {

    /**
     * @param[register] register a new rate suggestion
     * @return true if suggestion to rate this app now is available/allowed. This method may
     * save the time of the suggestion (register a new suggestion).
     */
    fun execute(register: Boolean): Boolean {
        // Checked before the workout count, so a recent suggestion returns false without querying
        // the workout repository.
        val sinceLastSuggestion = prefProvider.getLongOrNull("rateSuggestionTime").diffToNow()
        if (sinceLastSuggestion < configProvider.config.noRateDuration) {
            return false
        }
        val finishedWorkoutsCount = workoutRepo.getFinishedWorkoutsAmount()
        if (finishedWorkoutsCount < configProvider.config.noRateBeforeWorkouts) {
            return false
        }
        // Only a registering call stores the time, so calling with false can check availability
        // without restarting the noRateDuration window.
        if (register) {
            prefProvider.saveTimestamp("rateSuggestionTime")
        }
        return true
    }

}
