/*
 * Lazily hands out a FindNewRecordsUseCase from Koin. It is built around the caller's
 * ComponentCallbacks and an optional qualifier and parameters.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.FindNewRecordsUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [FindNewRecordsUseCase] dependency.
 */
class InjectFindNewRecordsUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FindNewRecordsUseCase {
    /**
     * Looks up the use case in the component's Koin scope each time it is called. Koin raises an
     * error here if no matching definition exists.
     */
    override fun invoke(): FindNewRecordsUseCase =
        callbacks.getKoinScope().get(FindNewRecordsUseCase::class, qualifier, parameters)
}
