/*
 * Builds StartMainAlarmUseCase with the shared ActiveWorkoutRepo single and three more
 * repositories, each resolved by type through get().
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.domain.usecase.StartMainAlarmUseCase
import org.koin.core.scope.Scope

internal fun Scope.StartMainAlarmUseCaseFactory() =
    StartMainAlarmUseCase(
        activeWorkoutRepo = get(),
        alarmRepo = get(),
        pushRepo = get(),
        prefRepo = get()
    )
