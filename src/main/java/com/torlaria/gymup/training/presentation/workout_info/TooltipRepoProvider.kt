/*
 * Looks up a TooltipRepo in the Koin scope of the given component each time it is invoked, passing
 * the optional qualifier and parameters through unchanged.
 */
package com.torlaria.gymup.training.presentation.workout_info

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.education.domain.TooltipRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class TooltipRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> TooltipRepo {
    override operator fun invoke(): TooltipRepo {
        return callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters)
    }
}
