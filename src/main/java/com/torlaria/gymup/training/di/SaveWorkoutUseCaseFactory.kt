/*
 * Builds SaveWorkoutUseCase, from the feature.training package, with workout and program
 * repositories resolved by type through get().
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.feature.training.domain.usecase.SaveWorkoutUseCase
import org.koin.core.scope.Scope

internal fun Scope.SaveWorkoutUseCaseFactory() =
    SaveWorkoutUseCase(
        workoutRepo = get(),
        programRepo = get()
    )
