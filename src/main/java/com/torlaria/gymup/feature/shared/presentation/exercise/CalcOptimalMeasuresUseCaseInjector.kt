/*
 * Resolves a CalcOptimalMeasuresUseCase from the Koin scope of the given Android component
 * whenever invoked, forwarding the optional qualifier and parameter supplier as given.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.usecase.CalcOptimalMeasuresUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CalcOptimalMeasuresUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<CalcOptimalMeasuresUseCase> {

    override fun invoke(): CalcOptimalMeasuresUseCase {
        // The lookup repeats on every call, because the resolved object is not stored here.
        return callbacks.getKoinScope().get(CalcOptimalMeasuresUseCase::class, qualifier, parameters)
    }
}
