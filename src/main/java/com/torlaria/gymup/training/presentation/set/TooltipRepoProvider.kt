/*
 * Resolves TooltipRepo from the Koin scope of the supplied ComponentCallbacks each time it is
 * called, with the optional qualifier and parameters factory forwarded unchanged and nothing
 * cached here.
 */
package com.torlaria.gymup.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.education.domain.TooltipRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TooltipRepoProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> TooltipRepo {
    override fun invoke(): TooltipRepo {
        return componentCallbacks.getKoinScope().get(TooltipRepo::class, qualifier, parameters)
    }
}
