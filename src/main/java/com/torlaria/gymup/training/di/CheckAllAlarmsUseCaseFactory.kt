/*
 * Creates CheckAllAlarmsUseCase, handing it six repositories and two alarm-starting use cases,
 * each resolved by type through get().
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.domain.usecase.CheckAllAlarmsUseCase
import org.koin.core.scope.Scope

/**
 * startMainAlarmUseCase comes from a factory, so each call here builds a new one.
 */
internal fun Scope.CheckAllAlarmsUseCaseFactory() =
    CheckAllAlarmsUseCase(
        activeWorkoutRepo = get(),
        alarmRepo = get(),
        wearRepo = get(),
        pushRepo = get(),
        prefRepo = get(),
        analyticRepo = get(),
        startMainAlarmUseCase = get(),
        startPreAlarmUseCase = get()
    )
