/*
 * Provides a TooltipManager on demand by asking the Koin scope of the given Android component for
 * it, forwarding the optional qualifier and parameter supplier unchanged.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.education.domain.TooltipManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TooltipManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<TooltipManager> {

    override fun invoke(): TooltipManager {
        return callbacks.getKoinScope().get(TooltipManager::class, qualifier, parameters)
    }
}
