/*
 * Delays getting a WorkoutRepo from Koin until the function is invoked, keeping the component and
 * lookup options meanwhile.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [WorkoutRepo] dependency.
 */
class InjectWorkoutRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> WorkoutRepo {
    /**
     * Resolves WorkoutRepo with the stored qualifier and parameter supplier; an unmatched lookup
     * throws from Koin at this point.
     */
    override fun invoke(): WorkoutRepo =
        callbacks.getKoinScope().get(WorkoutRepo::class, qualifier, parameters)
}
