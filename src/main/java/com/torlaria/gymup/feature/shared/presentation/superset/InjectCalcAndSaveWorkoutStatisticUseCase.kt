/*
 * Resolves a CalcAndSaveWorkoutStatisticUseCase from Koin on demand. It is a no-argument function
 * object that keeps the component, the optional qualifier and the optional parameter supplier
 * until it is invoked.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWorkoutStatisticUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [CalcAndSaveWorkoutStatisticUseCase] dependency.
 */
class InjectCalcAndSaveWorkoutStatisticUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> CalcAndSaveWorkoutStatisticUseCase {
    /**
     * Each call looks the type up again in the component's Koin scope. Whether the same instance
     * comes back depends on how the definition is declared, and Koin throws if no definition
     * matches.
     */
    override fun invoke(): CalcAndSaveWorkoutStatisticUseCase =
        callbacks.getKoinScope().get(CalcAndSaveWorkoutStatisticUseCase::class, qualifier, parameters)
}
