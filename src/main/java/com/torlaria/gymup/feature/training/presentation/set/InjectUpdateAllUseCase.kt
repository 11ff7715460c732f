/*
 * Produces an UpdateAllUseCase by querying the Koin scope of the given ComponentCallbacks on each
 * invoke, with the optional qualifier and parameter definition passed straight through; the lookup
 * is deferred until the function is invoked.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectUpdateAllUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<UpdateAllUseCase> {

    override fun invoke(): UpdateAllUseCase = callbacks.getKoinScope().get(qualifier, parameters)
}
