/*
 * Resolves a WExerciseRepo from Koin only when called: the object is itself a no-argument
 * function, so building it does no lookup.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WExerciseRepoLookup(
    private val forWorkoutFragment: ComponentCallbacks,
    private val qualifier: Qualifier?, private val parameters: ParametersDefinition?
): () -> WExerciseRepo {
    /**
     * Each call repeats the lookup in the component's Koin scope with the stored qualifier and
     * parameters; a null qualifier asks for the unqualified definition.
     */
    override fun invoke(): WExerciseRepo =
        forWorkoutFragment.getKoinScope().get<WExerciseRepo>(clazz = WExerciseRepo::class, qualifier = qualifier, parameters)
}
