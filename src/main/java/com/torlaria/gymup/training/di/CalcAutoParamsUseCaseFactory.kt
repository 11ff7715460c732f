/*
 * Builds CalcAutoParamsUseCase from the workout and preference repositories, each resolved by type
 * through get().
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.domain.usecase.CalcAutoParamsUseCase
import org.koin.core.scope.Scope

internal fun Scope.CalcAutoParamsUseCaseFactory() =
    CalcAutoParamsUseCase(
        workoutRepo = get(),
        prefRepo = get(),
    )
