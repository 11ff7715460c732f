/*
 * Turns a Koin lookup of FindGlobalRecordsUseCase into a callable. The stored component, qualifier
 * and parameter supplier are used only when it runs.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.FindGlobalRecordsUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [FindGlobalRecordsUseCase] dependency.
 */
class InjectFindGlobalRecordsUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FindGlobalRecordsUseCase {
    /**
     * Re-resolves on every call instead of caching the result. Instance reuse therefore rests
     * entirely on whether Koin declares the definition as single or factory.
     */
    override fun invoke(): FindGlobalRecordsUseCase =
        callbacks.getKoinScope().get(FindGlobalRecordsUseCase::class, qualifier, parameters)
}
