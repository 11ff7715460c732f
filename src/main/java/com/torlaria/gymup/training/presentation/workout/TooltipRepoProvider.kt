/*
 * Fetches a TooltipRepo through the Koin scope of the held component on each invoke, so callers
 * can put off the lookup until the dependency is needed.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.education.domain.TooltipRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class TooltipRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    override fun invoke(): TooltipRepo {
        // The lookup result is not memoised.
        return callbacks.getKoinScope().get(TooltipRepo::class, qualifier, parameters)
    }
}
