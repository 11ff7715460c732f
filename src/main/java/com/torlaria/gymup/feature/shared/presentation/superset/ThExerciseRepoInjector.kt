/*
 * Exposes a Koin lookup of ThExerciseRepo as a function, resolving it from the scope of the
 * supplied Android component whenever it is invoked.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ThExerciseRepoInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> ThExerciseRepo {
    override fun invoke(): ThExerciseRepo {
        // The optional parameters factory is passed to the definition at resolution time.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
