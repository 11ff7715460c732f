/*
 * Looks up the PrefProvider in the Koin scope of the wrapped ComponentCallbacks whenever invoke
 * runs, forwarding qualifier and parameters unchanged; the result is not stored, so repeated calls
 * repeat the lookup.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.appcore.pref.PrefProvider

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectPrefProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<PrefProvider> {

    override fun invoke(): PrefProvider = callbacks.getKoinScope().get(qualifier, parameters)
}
