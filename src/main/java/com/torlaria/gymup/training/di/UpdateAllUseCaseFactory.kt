/*
 * Builds UpdateAllUseCase with the shared ActiveWorkoutRepo single plus wear, billing and
 * preference repositories, each resolved by type.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import org.koin.core.scope.Scope

internal fun Scope.UpdateAllUseCaseFactory() =
    UpdateAllUseCase(
        activeWorkoutRepo = get(),
        wearRepo = get(),
        billingAggregatorRepo = get(),
        prefRepo = get()
    )
