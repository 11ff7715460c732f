/*
 * Provides ThemeManager from the Koin scope attached to a component, forwarding the stored
 * qualifier and parameter supplier as given.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.theme.ThemeManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides ThemeManager from the Koin scope of the given component
 */
class InjectThemeManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ThemeManager> {
    /**
     * Nothing is cached, so each call resolves through the scope afresh.
     */
    override fun invoke(): ThemeManager =
        callbacks.getKoinScope().get(ThemeManager::class, qualifier, function)
}
