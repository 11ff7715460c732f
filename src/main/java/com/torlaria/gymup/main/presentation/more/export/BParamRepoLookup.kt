/*
 * Resolves a BParamRepo from the Koin scope of the given Android component, wrapped as a
 * no-argument function so the lookup happens only when the function is invoked.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.bparam.domain.BParamRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BParamRepoLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> BParamRepo {
    override fun invoke(): BParamRepo {
        // The scope and the instance are looked up on every invoke, and nothing is cached here.
        return callbacks.getKoinScope().get(BParamRepo::class, qualifier = qualifier, parameters = parameters)
    }

}
