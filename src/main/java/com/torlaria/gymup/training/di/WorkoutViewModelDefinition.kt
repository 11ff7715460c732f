/*
 * Builds the workout view model from two caller-supplied values followed by five dependencies
 * resolved from the scope.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WorkoutViewModelDefinition : (Scope, ParametersHolder) -> WorkoutViewModel {
    /**
     * Parameter 0 must be a Long and 1 an Int, passed in that order.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = WorkoutViewModel(
        params.elementAt(0, Long::class), params.elementAt(1, Int::class), scope.get(), scope.get(), scope.get(), scope.get(), scope.get()
    )
}
