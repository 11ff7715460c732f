/*
 * Packages a Koin lookup of UpdateAllUseCase as a zero-argument function that is resolved from the
 * given component's scope only when invoked.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UpdateAllUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
): () -> UpdateAllUseCase {
    override fun invoke(): UpdateAllUseCase {
        // Each invocation performs a new lookup, and this class holds no resolved instance.
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
