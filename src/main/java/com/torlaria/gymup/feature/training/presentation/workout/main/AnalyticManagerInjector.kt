/*
 * Wraps a Koin lookup of AnalyticManager in a no-argument function, so callers can hold it and
 * resolve the dependency only when they invoke it.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/// Достает AnalyticManager из Koin-скоупа переданного компонента.
class AnalyticManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> AnalyticManager {
    /**
     * Each call resolves again, and the qualifier and parameters given at construction are
     * forwarded unchanged.
     */
    override fun invoke(): AnalyticManager {
        return callbacks.getKoinScope().get<AnalyticManager>(AnalyticManager::class, qualifier, parameters)
    }
}
