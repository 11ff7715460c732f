/*
 * Resolves a LocaleManager from the Koin scope of the given component on each invocation, and
 * passes the optional qualifier and parameters factory straight through to the lookup.
 */
package com.torlaria.gymup.feature.calc.presentation.calc

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.locale.LocaleManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class LocaleManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<LocaleManager> {

    override fun invoke(): LocaleManager {
        return callbacks.getKoinScope().get(qualifier, function)
    }
}
