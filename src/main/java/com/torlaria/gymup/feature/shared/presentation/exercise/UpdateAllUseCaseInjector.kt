/*
 * Fetches an UpdateAllUseCase from the Koin scope of the given Android component on every
 * invocation, passing along the optional qualifier and parameter supplier unchanged.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UpdateAllUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<UpdateAllUseCase> {

    override fun invoke(): UpdateAllUseCase {
        return callbacks.getKoinScope().get(UpdateAllUseCase::class, qualifier, parameters)
    }
}
