/*
 * Resolves an AnalyticRepo from the Koin scope of the given Android component, wrapped as a
 * no-argument function so the lookup happens only when the function is invoked.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.content.ComponentCallbacks

import com.torlaria.gymup.analytic.domain.AnalyticRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AnalyticRepoLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> AnalyticRepo {
    override fun invoke(): AnalyticRepo {
        // The scope and the instance are looked up on every invoke, and nothing is cached here.
        return callbacks.getKoinScope().get(AnalyticRepo::class, qualifier = qualifier, parameters = parameters)
    }

}
