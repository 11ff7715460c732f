/*
 * Resolves an ActiveWorkoutRepo from the Koin scope of the given Android component when invoked,
 * forwarding the optional qualifier and parameters to the lookup.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ActiveWorkoutRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ActiveWorkoutRepo {
    /**
     * No result is cached here, so every call does a fresh scope lookup.
     */
    override fun invoke(): ActiveWorkoutRepo = callbacks.getKoinScope()
        .get(qualifier = qualifier, parameters = parameters)
}
