/*
 * Fetches ActiveWorkoutManager from the Koin scope tied to a component, passing an optional
 * qualifier and parameter supplier through; being a Function0, it fits any () ->
 * ActiveWorkoutManager slot.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides ActiveWorkoutManager from the Koin scope of the given component
 */
class InjectActiveWorkoutManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ActiveWorkoutManager> {
    /**
     * A null qualifier selects the unqualified definition.
     */
    override fun invoke(): ActiveWorkoutManager =
        callbacks.getKoinScope().get(ActiveWorkoutManager::class, qualifier, function)
}
