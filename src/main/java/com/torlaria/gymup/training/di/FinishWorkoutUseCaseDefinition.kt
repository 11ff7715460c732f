/*
 * Builds a FinishWorkoutUseCase by resolving its five collaborators from the Koin scope each time
 * invoke runs. Any parameters handed in are ignored.
 */
package com.torlaria.gymup.training.di

import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.FinishWorkoutUseCase
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.torlaria.gymup.wear.domain.WearRepo
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implementing Function2<Scope, ParametersHolder, T> lets this object stand in for a Koin
 * definition lambda, whose type is Scope.(ParametersHolder) -> T.
 */
internal object FinishWorkoutUseCaseDefinition :
    Function2<Scope, ParametersHolder, FinishWorkoutUseCase> {
    /**
     * Each scope.get looks up by class, so a missing binding for any of these types makes this
     * call fail.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = FinishWorkoutUseCase(
        workoutRepo = scope.get(WorkoutRepo::class),
        activeWorkoutRepo = scope.get(ActiveWorkoutRepo::class),
        wearRepo = scope.get(WearRepo::class),
        analyticRepo = scope.get(AnalyticRepo::class),
        updateAllUseCase = scope.get(UpdateAllUseCase::class)
    )
}
