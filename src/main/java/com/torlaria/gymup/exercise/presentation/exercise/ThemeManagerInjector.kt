/*
 * Lazily supplies the ThemeManager from the given Android component's Koin scope, applying the
 * optional qualifier and parameters when resolving.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.theme.ThemeManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ThemeManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ThemeManager {
    /**
     * Nothing is cached here, and every call performs a fresh scope lookup.
     */
    override fun invoke(): ThemeManager =
        callbacks.getKoinScope().get<ThemeManager>(qualifier = qualifier, parameters = parameters)
}
