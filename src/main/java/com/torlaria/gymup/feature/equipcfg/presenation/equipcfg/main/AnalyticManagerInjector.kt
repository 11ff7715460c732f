/*
 * Resolves an AnalyticManager from the Koin scope of an Android component, wrapped as a
 * no-argument function so it can be handed to lazy or called when needed.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import android.content.ComponentCallbacks

import com.torlaria.gymup.appcore.analytic.AnalyticManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class AnalyticManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AnalyticManager> {
    /**
     * Each call does a new lookup with the stored qualifier and parameters, so whether the same
     * instance comes back depends on how AnalyticManager is defined in Koin.
     */
    override fun invoke(): AnalyticManager =
        callbacks.getKoinScope().get<AnalyticManager>(
            AnalyticManager::class,
            qualifier,
            parameters
        )
}
