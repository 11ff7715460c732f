/*
 * Resolves a TooltipManager on demand from the Koin scope of the given ComponentCallbacks. The
 * optional qualifier and parameters producer are passed through unchanged, and nothing is cached
 * here, so each invoke performs its own lookup.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.education.domain.TooltipManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class TooltipManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> TooltipManager {

    override operator fun invoke(): TooltipManager {
        return callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters)
    }
}
