/*
 * Resolves PrefProvider through the Koin scope of an Android component and exposes the lookup as a
 * function, for example as an initializer for lazy.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.pref.PrefProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PrefProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> PrefProvider {
    override fun invoke(): PrefProvider {
        // A missing definition shows up as a Koin exception on this call, not when the injector is
        // constructed.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
