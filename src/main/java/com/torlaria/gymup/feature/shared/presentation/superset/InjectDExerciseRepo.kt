/*
 * Produces a DExerciseRepo when invoked. It asks the Koin scope tied to the given
 * ComponentCallbacks and does no resolution at construction time.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [DExerciseRepo] dependency.
 */
class InjectDExerciseRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DExerciseRepo {
    /**
     * The resolution happens on every invocation, so the component's Koin scope must be reachable
     * at the moment of the call, not just when the object is built.
     */
    override fun invoke(): DExerciseRepo =
        callbacks.getKoinScope().get(DExerciseRepo::class, qualifier, parameters)
}
