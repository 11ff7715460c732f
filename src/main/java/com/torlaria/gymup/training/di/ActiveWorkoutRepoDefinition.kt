/*
 * Supplies the ActiveWorkoutRepo implementation that trainingModule registers as a single, so all
 * consumers share one instance.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.data.repository.ActiveWorkoutRepoImpl
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import org.koin.core.scope.Scope

/**
 * Each get() resolves its argument by type from this scope when the definition first runs.
 */
internal fun Scope.ActiveWorkoutRepoDefinition(): ActiveWorkoutRepo =
    ActiveWorkoutRepoImpl(
        appCtx = get(),
        resRepo = get(),
        workoutRepo = get(),
        pushRepo = get(),
        prefRepo = get(),
        alarmRepo = get(),
        listenPostNotificationsPermissionUseCase = get()
    )
