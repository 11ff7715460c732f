/*
 * Returns the LocaleManager registered in Koin, resolved from the scope tied to the given Android
 * component each time the function is invoked.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.locale.LocaleManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LocaleManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> LocaleManager {
    override fun invoke(): LocaleManager {
        // A null qualifier selects the type's default definition.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
