/*
 * Defers resolution of UpdateAllUseCase to call time by querying the Koin scope associated with
 * the supplied component callbacks.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UpdateAllUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?,
) : () -> UpdateAllUseCase {
    /**
     * Each call issues a new get with the same qualifier and parameter factory, and the Koin
     * definition governs instance reuse.
     */
    override fun invoke(): UpdateAllUseCase = callbacks.getKoinScope()
        .get(UpdateAllUseCase::class, qualifier, function)
}
