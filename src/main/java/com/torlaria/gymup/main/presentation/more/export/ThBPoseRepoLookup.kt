/*
 * Resolves a ThBPoseRepo from the Koin scope of the given Android component, wrapped as a
 * no-argument function so the lookup happens only when the function is invoked.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ThBPoseRepoLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> ThBPoseRepo {
    override fun invoke(): ThBPoseRepo {
        // The scope and the instance are looked up on every invoke, and nothing is cached here.
        return callbacks.getKoinScope().get(ThBPoseRepo::class, qualifier = qualifier, parameters = parameters)
    }

}
