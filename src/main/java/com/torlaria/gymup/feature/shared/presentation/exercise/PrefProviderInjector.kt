/*
 * Resolves a PrefProvider from the Koin scope of the given Android component each time it is
 * invoked, passing the optional qualifier and parameters through unchanged.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.appcore.pref.PrefProvider

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PrefProviderInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<PrefProvider> {

    override fun invoke(): PrefProvider {
        return callbacks.getKoinScope().get(PrefProvider::class, qualifier, parameters)
    }
}
