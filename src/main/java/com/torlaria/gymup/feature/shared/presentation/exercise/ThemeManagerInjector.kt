/*
 * Resolves a ThemeManager from the Koin scope tied to the given Android component each time it is
 * invoked, passing the optional qualifier and parameters through.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.appcore.theme.ThemeManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ThemeManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ThemeManager> {

    override fun invoke(): ThemeManager {
        return callbacks.getKoinScope().get(ThemeManager::class, qualifier, parameters)
    }
}
