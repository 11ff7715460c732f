/*
 * Exposes a TooltipManager as a callable that fetches it from Koin on demand rather than when
 * constructed.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.education.domain.TooltipManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [TooltipManager] dependency.
 */
class InjectTooltipManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> TooltipManager {
    /**
     * Uses the held component's Koin scope plus the stored qualifier and parameters, repeating the
     * lookup on every invocation.
     */
    override fun invoke(): TooltipManager =
        callbacks.getKoinScope().get(TooltipManager::class, qualifier, parameters)
}
