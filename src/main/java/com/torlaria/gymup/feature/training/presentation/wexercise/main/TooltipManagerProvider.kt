/*
 * Looks up a TooltipManager in the Koin scope of the given ComponentCallbacks on each call,
 * passing the optional qualifier and parameters through.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.education.domain.TooltipManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TooltipManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> TooltipManager {

    override fun invoke(): TooltipManager {
        // The scope and instance are resolved at call time rather than stored, so the provider can
        // be built before the lookup is possible.
        return callbacks.getKoinScope()
            .get(qualifier = qualifier, parameters = parameters)
    }
}
