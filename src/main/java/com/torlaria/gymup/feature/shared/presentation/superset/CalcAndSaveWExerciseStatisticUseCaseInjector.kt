/*
 * Implements a zero-argument function that looks up CalcAndSaveWExerciseStatisticUseCase in the
 * Koin scope of the wrapped Android component.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The qualifier chooses between several definitions of the type, and a null parameters factory
 * resolves without injected parameters.
 */
class CalcAndSaveWExerciseStatisticUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> CalcAndSaveWExerciseStatisticUseCase {
    override fun invoke(): CalcAndSaveWExerciseStatisticUseCase {
        // Nothing is cached here, so each invoke repeats the scope lookup.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
