/*
 * Supplies a CalcAndSaveWExerciseStatisticUseCase by asking the component's Koin scope for it,
 * with the stored qualifier and parameter definition, on every invoke; the lookup waits until
 * invoke runs, and Koin throws if no matching definition exists.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private class InjectCalcAndSaveWExerciseStatisticUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<CalcAndSaveWExerciseStatisticUseCase> {

    override fun invoke(): CalcAndSaveWExerciseStatisticUseCase =
        callbacks.getKoinScope().get(qualifier, parameters)
}
