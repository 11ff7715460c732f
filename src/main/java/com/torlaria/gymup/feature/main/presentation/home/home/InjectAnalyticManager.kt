/*
 * Fetches AnalyticManager from the Koin scope tied to the given component, forwarding its
 * qualifier and the optional supplier of parameters unchanged.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides AnalyticManager from the Koin scope of the given component
 */
class InjectAnalyticManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<AnalyticManager> {
    /**
     * The scope is looked up anew on each call rather than cached.
     */
    override fun invoke(): AnalyticManager =
        callbacks.getKoinScope().get(AnalyticManager::class, qualifier, function)
}
