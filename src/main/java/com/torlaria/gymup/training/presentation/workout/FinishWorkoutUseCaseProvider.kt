/*
 * Supplies a FinishWorkoutUseCase on demand; every call repeats the lookup in the Koin scope
 * resolved from the callbacks, using the stored qualifier and parameters.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.usecase.FinishWorkoutUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FinishWorkoutUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> FinishWorkoutUseCase {
    override fun invoke(): FinishWorkoutUseCase = callbacks.getKoinScope().get(qualifier, parameters)
}
