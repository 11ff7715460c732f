/*
 * Fetches GetFinishedThExercisesIdsUseCase from the Koin scope tied to a component; implementing
 * Function0 lets it serve as a () -> GetFinishedThExercisesIdsUseCase provider.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.GetFinishedThExercisesIdsUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides GetFinishedThExercisesIdsUseCase from the Koin scope of the given component
 */
class InjectGetFinishedThExercisesIdsUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<GetFinishedThExercisesIdsUseCase> {
    /**
     * Every call repeats the lookup, so whether one instance is shared depends on how Koin
     * declares it.
     */
    override fun invoke(): GetFinishedThExercisesIdsUseCase =
        callbacks.getKoinScope().get(GetFinishedThExercisesIdsUseCase::class, qualifier, function)
}
