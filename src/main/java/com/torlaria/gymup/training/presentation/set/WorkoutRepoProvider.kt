/*
 * Resolves WorkoutRepo from the Koin scope of the given ComponentCallbacks each time it is
 * invoked, passing the optional qualifier and parameters factory through; every call performs its
 * own lookup.
 */
package com.torlaria.gymup.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WorkoutRepoProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> WorkoutRepo {
    override fun invoke(): WorkoutRepo {
        return componentCallbacks.getKoinScope().get(WorkoutRepo::class, qualifier, parameters)
    }
}
