/*
 * Builds the exercise view model from two caller-supplied values followed by twelve dependencies
 * resolved from the scope.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.training.presentation.wexercise.WExerciseViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WExerciseViewModelDefinition : (Scope, ParametersHolder) -> WExerciseViewModel {
    /**
     * Parameter 0 must be a Long and 1 a Boolean; every scope.get() picks its type from the
     * constructor slot it fills, so a missing definition fails resolution.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = WExerciseViewModel(
        params.elementAt(0, Long::class), params.elementAt(1, Boolean::class), scope.get(), scope.get(), scope.get(), scope.get(),
        scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
        scope.get(),
    )
}
