/*
 * Lazily supplies a ThExerciseRepo from the Koin scope of the given Android component, using the
 * stored optional qualifier and parameters.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ThExerciseRepoInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ThExerciseRepo {
    /**
     * The lookup runs at each invocation rather than when the injector is built.
     */
    override fun invoke(): ThExerciseRepo =
        callbacks.getKoinScope().get<ThExerciseRepo>(qualifier = qualifier, parameters = parameters)
}
