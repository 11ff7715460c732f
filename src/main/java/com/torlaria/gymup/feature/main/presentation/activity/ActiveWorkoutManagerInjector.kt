/*
 * Wraps a Koin lookup of the ActiveWorkoutManager in a plain function, so callers can resolve it
 * on demand from the given component's scope.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ActiveWorkoutManagerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> ActiveWorkoutManager {
    /**
     * Each call resolves again. A null qualifier selects the unqualified definition, and a null
     * function passes no parameters.
     */
    override fun invoke(): ActiveWorkoutManager = callbacks.getKoinScope()
        .get(ActiveWorkoutManager::class, qualifier, function)
}
