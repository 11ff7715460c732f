/*
 * Resolves PrefProvider from the Koin scope tied to a component; being a Function0, it can be
 * handed over as a () -> PrefProvider.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.pref.PrefProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides PrefProvider from the Koin scope of the given component
 */
class InjectPrefProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<PrefProvider> {
    /**
     * A null qualifier targets the unqualified PrefProvider definition.
     */
    override fun invoke(): PrefProvider =
        callbacks.getKoinScope().get(PrefProvider::class, qualifier, function)
}
