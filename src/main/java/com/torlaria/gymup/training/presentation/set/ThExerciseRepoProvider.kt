/*
 * Resolves ThExerciseRepo from the Koin scope belonging to the given ComponentCallbacks on every
 * invocation, passing the optional qualifier and parameters factory straight through; this class
 * caches nothing.
 */
package com.torlaria.gymup.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ThExerciseRepoProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ThExerciseRepo {
    override fun invoke(): ThExerciseRepo {
        return componentCallbacks.getKoinScope().get(ThExerciseRepo::class, qualifier, parameters)
    }
}
