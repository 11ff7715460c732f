/*
 * Resolves the ThExerciseRepo through the component's Koin scope when invoke is called, not when
 * the object is built; qualifier and parameters are forwarded as given, and a null qualifier
 * selects the unqualified definition.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectThExerciseRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<ThExerciseRepo> {

    override fun invoke(): ThExerciseRepo = callbacks.getKoinScope().get(qualifier, parameters)
}
