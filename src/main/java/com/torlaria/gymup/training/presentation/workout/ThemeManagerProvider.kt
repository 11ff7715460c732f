/*
 * Supplies a ThemeManager on demand; each invocation asks the Koin scope of the given callbacks
 * for it, passing along the stored qualifier and parameters.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks

import com.torlaria.gymup.appcore.theme.ThemeManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ThemeManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ThemeManager {
    override fun invoke(): ThemeManager = callbacks.getKoinScope().get(qualifier, parameters)
}
