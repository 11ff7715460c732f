/*
 * Resolves UpdateAllUseCase from the Koin scope tied to the supplied ComponentCallbacks on every
 * call, forwarding the optional qualifier and parameters factory as given; this class caches
 * nothing.
 */
package com.torlaria.gymup.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UpdateAllUseCaseProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> UpdateAllUseCase {
    override fun invoke(): UpdateAllUseCase {
        return componentCallbacks.getKoinScope().get(UpdateAllUseCase::class, qualifier, parameters)
    }
}
