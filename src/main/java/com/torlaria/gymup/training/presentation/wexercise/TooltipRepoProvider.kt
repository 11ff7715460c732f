/*
 * Resolves a TooltipRepo from the given component's Koin scope on every invocation and passes the
 * optional qualifier and parameters through. The provider keeps no instance of its own, so each
 * call asks Koin again.
 */
package com.torlaria.gymup.training.presentation.wexercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.education.domain.TooltipRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class TooltipRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> TooltipRepo {
    override fun invoke(): TooltipRepo {
        return callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters)
    }
}
