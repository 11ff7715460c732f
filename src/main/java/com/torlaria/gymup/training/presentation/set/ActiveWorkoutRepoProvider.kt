package com.torlaria.gymup.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ActiveWorkoutRepoProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ActiveWorkoutManager {
    /**
     * Looks up ActiveWorkoutManager in the Koin scope of componentCallbacks on every call, passing
     * qualifier and parameters through.
     */
    override fun invoke(): ActiveWorkoutManager {
        return componentCallbacks.getKoinScope().get(ActiveWorkoutManager::class, qualifier, parameters)
    }
}
