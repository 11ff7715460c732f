/*
 * Supplies the workout repository for Koin, resolving all thirteen of its dependencies from the
 * scope, among them storages, preference, locale and user repositories and an API client.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.data.repository.WorkoutRepoImpl
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WorkoutRepoDefinition : (Scope, ParametersHolder) -> WorkoutRepo {
    /**
     * Every argument is named, so reordering the constructor's parameters cannot send a dependency
     * to the wrong slot; each one is resolved by that parameter's type.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): WorkoutRepo = WorkoutRepoImpl(
        context = scope.get(),
        workoutStorage = scope.get(),
        wExerciseStorage = scope.get(),
        wSetStorage = scope.get(),
        resRepo = scope.get(),
        prefRepo = scope.get(),
        commentRepo = scope.get(),
        gymupApi = scope.get(),
        configRepo = scope.get(),
        analyticRepo = scope.get(),
        localeRepo = scope.get(),
        thExerciseRepo = scope.get(),
        userRepo = scope.get(),
    )
}
