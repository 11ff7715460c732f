/*
 * Supplies a WorkoutRepo on demand: each call of the object looks it up, with the stored qualifier
 * and parameters, in the Koin scope resolved from the callbacks.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WorkoutRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> WorkoutRepo {
    override fun invoke(): WorkoutRepo = callbacks.getKoinScope().get(qualifier, parameters)
}
