/*
 * Supplies an ActiveWorkoutManager on demand: the object can be called like a function, and each
 * call looks it up in the Koin scope resolved from the given callbacks.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ActiveWorkoutRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ActiveWorkoutManager {
    override fun invoke(): ActiveWorkoutManager = callbacks.getKoinScope().get(qualifier, parameters)
}
