/*
 * Acts as a function that resolves an UpdateAllUseCase from the Koin scope of the given Android
 * component, such as a fragment.
 */
package com.torlaria.gymup.exercise.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UpdateAllUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> UpdateAllUseCase {
    override fun invoke(): UpdateAllUseCase {
        // Each call does a new scope lookup, and the qualifier and parameter factory, either of
        // which may be null, are passed through as given.
        return callbacks.getKoinScope().get(UpdateAllUseCase::class, qualifier, parameters)
    }
}
