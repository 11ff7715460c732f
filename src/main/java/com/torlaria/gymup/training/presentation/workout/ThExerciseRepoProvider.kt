/*
 * Supplies a ThExerciseRepo on demand: invoking the object resolves the Koin scope from the
 * callbacks and fetches the repo there with the stored qualifier and parameters.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ThExerciseRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ThExerciseRepo {
    override fun invoke(): ThExerciseRepo = callbacks.getKoinScope().get(qualifier, parameters)
}
