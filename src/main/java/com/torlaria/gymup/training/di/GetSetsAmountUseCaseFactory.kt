/*
 * Builds GetSetsAmountUseCase around the workout repository resolved from the Koin scope, one
 * instance per injection.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.domain.usecase.GetSetsAmountUseCase
import org.koin.core.scope.Scope

internal fun Scope.GetSetsAmountUseCaseFactory() =
    GetSetsAmountUseCase(
        workoutRepo = get()
    )
