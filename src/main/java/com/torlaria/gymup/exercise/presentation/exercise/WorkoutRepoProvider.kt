/*
 * Resolves a WorkoutRepo from the given component's Koin scope whenever invoked, so callers can
 * hold this function and defer the lookup until the repo is needed.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WorkoutRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> WorkoutRepo {
    /**
     * No instance is kept here.
     */
    override fun invoke(): WorkoutRepo = callbacks.getKoinScope()
        .get(qualifier = qualifier, parameters = parameters)
}
