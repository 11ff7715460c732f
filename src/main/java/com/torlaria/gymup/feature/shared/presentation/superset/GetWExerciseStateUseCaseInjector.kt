/*
 * Wraps a Koin lookup of GetWExerciseStateUseCase in a function type, so callers resolve it from
 * the component's scope only when they call it.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GetWExerciseStateUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> GetWExerciseStateUseCase {
    override fun invoke(): GetWExerciseStateUseCase {
        // The scope is taken from the component at call time, not when the injector is built.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
