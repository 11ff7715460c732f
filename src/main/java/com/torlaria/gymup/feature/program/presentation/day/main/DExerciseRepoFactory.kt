/*
 * Supplies a DExerciseRepo from the Koin scope that belongs to the given ComponentCallbacks, so no
 * lookup happens until the function is invoked.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DExerciseRepoFactory(
    private val callbacks : ComponentCallbacks,
    private val qualifier : Qualifier?,
    private val parameters : (() -> ParametersHolder)?
) : Function0<DExerciseRepo> {

    override fun invoke() : DExerciseRepo {
        // A null qualifier or parameters function is handed to Koin as it is, and each call
        // repeats the lookup.
        return callbacks.getKoinScope().get(DExerciseRepo::class, qualifier, parameters)
    }
}
