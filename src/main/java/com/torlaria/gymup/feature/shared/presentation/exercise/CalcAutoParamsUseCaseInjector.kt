/*
 * Resolves a CalcAutoParamsUseCase from the Koin scope of the given Android component when
 * invoked, passing the optional qualifier and parameter supplier through.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.usecase.CalcAutoParamsUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CalcAutoParamsUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<CalcAutoParamsUseCase> {

    override fun invoke(): CalcAutoParamsUseCase {
        // Each call performs a new lookup, because this class keeps no reference to the result.
        return callbacks.getKoinScope().get(CalcAutoParamsUseCase::class, qualifier, parameters)
    }
}
