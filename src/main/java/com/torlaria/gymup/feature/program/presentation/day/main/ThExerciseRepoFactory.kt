/*
 * Supplies a ThExerciseRepo from the Koin scope of the given ComponentCallbacks, so no lookup
 * takes place until the function is invoked.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ThExerciseRepoFactory(
    private val callbacks : ComponentCallbacks,
    private val qualifier : Qualifier?,
    private val parameters : (() -> ParametersHolder)?
) : Function0<ThExerciseRepo> {

    override fun invoke() : ThExerciseRepo {
        // The nullable qualifier and parameters function go to Koin unchanged, and every call
        // performs a new lookup.
        return callbacks.getKoinScope().get(ThExerciseRepo::class, qualifier, parameters)
    }
}
