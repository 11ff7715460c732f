/*
 * Fetches the SetRepo from the Koin scope tied to the given component on each invoke, with the
 * optional qualifier and parameters, so resolution happens only when a value is requested, not at
 * construction.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.SetRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectSetRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<SetRepo> {

    override fun invoke(): SetRepo = callbacks.getKoinScope().get(qualifier, parameters)
}
