/*
 * Resolves PrefRepo from the Koin scope of the given ComponentCallbacks each time it is invoked,
 * forwarding the optional qualifier and parameters factory; this class caches nothing between
 * calls.
 */
package com.torlaria.gymup.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.pref.domain.PrefRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PrefRepoProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> PrefRepo {
    override fun invoke(): PrefRepo {
        return componentCallbacks.getKoinScope().get(PrefRepo::class, qualifier, parameters)
    }
}
