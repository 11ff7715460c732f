/*
 * Lazily supplies a CalcAutoParamsUseCase from the Koin scope belonging to the given Android
 * component, passing through the optional qualifier and parameters.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.CalcAutoParamsUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CalcAutoParamsUseCaseInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> CalcAutoParamsUseCase {
    /**
     * Resolves again on every call, so the returned instance follows whatever scoping the Koin
     * definition declares.
     */
    override fun invoke(): CalcAutoParamsUseCase =
        callbacks.getKoinScope().get<CalcAutoParamsUseCase>(qualifier = qualifier, parameters = parameters)
}
