/*
 * Supplies a TooltipRepo on demand by resolving it from the Koin scope of the given component with
 * the stored qualifier and parameters.
 */
package com.torlaria.gymup.exercise.presentation.exercise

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
    /**
     * Resolution happens on each call, not once at construction.
     */
    override fun invoke(): TooltipRepo = callbacks.getKoinScope()
        .get(qualifier = qualifier, parameters = parameters)
}
