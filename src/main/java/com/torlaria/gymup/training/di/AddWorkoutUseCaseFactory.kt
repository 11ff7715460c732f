/*
 * Constructs a fresh AddWorkoutUseCase on every injection, since trainingModule registers it as a
 * factory.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.domain.usecase.AddWorkoutUseCase
import org.koin.core.scope.Scope

/**
 * The two nested use cases are factories too, so each AddWorkoutUseCase receives its own copies.
 */
internal fun Scope.AddWorkoutUseCaseFactory() =
    AddWorkoutUseCase(
        workoutRepo = get(),
        programRepo = get(),
        prefRepo = get(),
        configRepo = get(),
        billingAggregatorRepo = get(),
        activeWorkoutRepo = get(),
        bParamRepo = get(),
        resRepo = get(),
        calcAutoParamsUseCase = get(),
        updateAllUseCase = get(),
        userRepo = get(),
    )
