/*
 * Resolves an ActiveWorkoutManager from the Koin scope of the given Android component each time
 * invoke is called, passing the optional qualifier and parameters through; no instance is cached
 * here.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectActiveWorkoutManager(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<ActiveWorkoutManager> {

    override fun invoke(): ActiveWorkoutManager = callbacks.getKoinScope().get(qualifier, parameters)
}
