/*
 * Looks up an AnalyticRepo in the Koin scope of the held component whenever the object is invoked,
 * and forwards the optional qualifier and parameters unchanged.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class AnalyticRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    override fun invoke(): AnalyticRepo {
        // Nothing is cached, so each call repeats the lookup and sharing depends on the binding.
        return callbacks.getKoinScope().get(AnalyticRepo::class, qualifier, parameters)
    }
}
