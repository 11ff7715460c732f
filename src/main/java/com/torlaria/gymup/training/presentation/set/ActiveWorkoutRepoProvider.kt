package com.torlaria.gymup.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ActiveWorkoutRepoProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ActiveWorkoutRepo {
    /**
     * Looks up ActiveWorkoutRepo in the Koin scope of componentCallbacks on every call, passing
     * qualifier and parameters through.
     */
    override fun invoke(): ActiveWorkoutRepo {
        return componentCallbacks.getKoinScope().get(ActiveWorkoutRepo::class, qualifier, parameters)
    }
}
