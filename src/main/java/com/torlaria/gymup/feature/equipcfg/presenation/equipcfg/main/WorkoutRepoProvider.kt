/*
 * Retrieves a WorkoutRepo from the Koin scope belonging to the given component each time it is
 * invoked, with the stored qualifier and parameters forwarded. Implementing () -> WorkoutRepo lets
 * it act as a lazy initializer.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Provides lazy access to [WorkoutRepo] from a scope.
 */
internal class WorkoutRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> WorkoutRepo {

    override fun invoke(): WorkoutRepo {
        // Every call asks the scope afresh; whether instances are shared depends on the scope's
        // definition.
        return callbacks.getKoinScope().get(
            clazz = WorkoutRepo::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
