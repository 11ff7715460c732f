/*
 * Provides WorkoutRepo from the Koin scope attached to a component; usable wherever a () ->
 * WorkoutRepo is expected.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides WorkoutRepo from the Koin scope of the given component
 */
class InjectWorkoutRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<WorkoutRepo> {
    /**
     * A missing definition for the type and qualifier makes get throw rather than return null.
     */
    override fun invoke(): WorkoutRepo =
        callbacks.getKoinScope().get(WorkoutRepo::class, qualifier, function)
}
