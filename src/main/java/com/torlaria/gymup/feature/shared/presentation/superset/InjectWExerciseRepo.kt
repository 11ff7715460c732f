/*
 * Returns a WExerciseRepo from Koin each time the function is called. It keeps only the lookup
 * inputs, not the resolved repository.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [WExerciseRepo] dependency.
 */
class InjectWExerciseRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> WExerciseRepo {
    /**
     * Because nothing is cached here, two calls return the same object only if Koin's definition
     * for WExerciseRepo is shared.
     */
    override fun invoke(): WExerciseRepo =
        callbacks.getKoinScope().get(WExerciseRepo::class, qualifier, parameters)
}
