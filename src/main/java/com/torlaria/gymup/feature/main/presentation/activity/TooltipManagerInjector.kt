/*
 * Returns TooltipManager from the component's Koin scope each time this function object is
 * invoked, so nothing is resolved at construction.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.education.domain.TooltipManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TooltipManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> TooltipManager {
    /**
     * The scope is looked up on every call through getKoinScope on the stored callbacks, and no
     * reference to it is kept.
     */
    override fun invoke(): TooltipManager = callbacks.getKoinScope()
        .get(TooltipManager::class, qualifier, function)
}
