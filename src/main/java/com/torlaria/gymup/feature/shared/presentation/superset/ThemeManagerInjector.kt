/*
 * Fetches the ThemeManager definition from the Koin scope of an Android component each time this
 * function object is called.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.theme.ThemeManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ThemeManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> ThemeManager {
    override fun invoke(): ThemeManager {
        // The qualifier and parameters are forwarded unchanged, and both may be null.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
