/*
 * Builds the exercise history view model from three caller-supplied values followed by seven
 * dependencies resolved from the scope.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.feature.training.presentation.wexercise.history.WExerciseHistoryViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WExerciseHistoryViewModelDefinition :
    (Scope, ParametersHolder) -> WExerciseHistoryViewModel {
    /**
     * Arguments are positional: parameter 0 must be a Long, 1 a String and 2 a Boolean, and a
     * wrong order or type fails resolution.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = WExerciseHistoryViewModel(
        params.elementAt(0, Long::class), params.elementAt(1, String::class), params.elementAt(2, Boolean::class), scope.get(), scope.get(),
        scope.get(), scope.get(), scope.get(), scope.get(), scope.get(),
    )
}
