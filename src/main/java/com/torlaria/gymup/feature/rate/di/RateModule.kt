/*
 * Koin module that builds the rate-suggestion use case, resolving its three dependencies from the
 * container.
 */
package com.torlaria.gymup.feature.rate.di

import com.torlaria.gymup.feature.rate.domain.IsRateSuggestionAllowedUseCase
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import org.koin.dsl.module

val rateModule = module {
    // factory creates a new instance for each request.
    factory {
        IsRateSuggestionAllowedUseCase(
            prefProvider = get(),
            configProvider = get(),
            workoutRepo = get<WorkoutRepo>()
        )
    }
}
