/*
 * Provides a SetWExerciseFinishedUseCase through a deferred Koin lookup. It keeps the component,
 * qualifier and optional parameters for the moment of invocation.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.SetWExerciseFinishedUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [SetWExerciseFinishedUseCase] dependency.
 */
class InjectSetWExerciseFinishedUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> SetWExerciseFinishedUseCase {
    /**
     * The use case is resolved fresh from the component's Koin scope on each call. A call made
     * before that scope can serve the definition makes Koin throw.
     */
    override fun invoke(): SetWExerciseFinishedUseCase =
        callbacks.getKoinScope().get(SetWExerciseFinishedUseCase::class, qualifier, parameters)
}
