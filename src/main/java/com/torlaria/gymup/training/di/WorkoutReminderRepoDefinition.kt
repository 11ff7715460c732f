/*
 * Supplies WorkoutReminderRepo as a WorkoutReminderRepoImpl single, passing context, preference,
 * push, workout and analytic repositories that get() resolves by type from the Koin scope.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.data.repository.WorkoutReminderRepoImpl
import com.torlaria.gymup.training.domain.repository.WorkoutReminderRepo
import org.koin.core.scope.Scope

internal fun Scope.WorkoutReminderRepoDefinition(): WorkoutReminderRepo =
    WorkoutReminderRepoImpl(
        context = get(),
        prefRepo = get(),
        pushRepo = get(),
        workoutRepo = get(),
        analyticRepo = get()
    )
