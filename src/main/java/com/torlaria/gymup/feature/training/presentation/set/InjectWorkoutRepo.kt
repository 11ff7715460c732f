/*
 * Gets the WorkoutRepo from the Koin scope of the wrapped Android component at the moment invoke
 * is called, passing qualifier and parameters along; resolution is lazy in that nothing happens at
 * construction time.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectWorkoutRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<WorkoutRepo> {

    override fun invoke(): WorkoutRepo = callbacks.getKoinScope().get(qualifier, parameters)
}
