/*
 * Resolves a ThExerciseRepo from the Koin scope of the given Android component, wrapped as a
 * no-argument function so the lookup happens only when the function is invoked.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ThExerciseRepoLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> ThExerciseRepo {
    override fun invoke(): ThExerciseRepo {
        // The scope and the instance are looked up on every invoke, and nothing is cached here, so
        // the qualifier and parameters apply each time.
        return callbacks.getKoinScope().get(ThExerciseRepo::class, qualifier = qualifier, parameters = parameters)
    }

}
