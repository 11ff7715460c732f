package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.education.domain.TooltipManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/// Достает TooltipManager из Koin-скоупа переданного компонента.
class TooltipManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> TooltipManager {
    /**
     * No value is stored between calls. Each invoke resolves TooltipManager again from
     * the callbacks' Koin scope at that moment.
     */
    override fun invoke(): TooltipManager {
        // If several TooltipManager definitions exist, the qualifier must pick one. Without a
        // match, Koin throws instead of returning null.
        return callbacks.getKoinScope().get<TooltipManager>(TooltipManager::class, qualifier, parameters)
    }
}
