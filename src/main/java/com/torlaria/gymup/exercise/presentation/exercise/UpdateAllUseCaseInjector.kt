/*
 * Lazily supplies an UpdateAllUseCase from the Koin scope tied to the given Android component,
 * forwarding the optional qualifier and parameters to the lookup.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class UpdateAllUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> UpdateAllUseCase {
    /**
     * Each invoke repeats the resolution, so a missing definition only fails at call time.
     */
    override fun invoke(): UpdateAllUseCase =
        callbacks.getKoinScope().get<UpdateAllUseCase>(qualifier = qualifier, parameters = parameters)
}
