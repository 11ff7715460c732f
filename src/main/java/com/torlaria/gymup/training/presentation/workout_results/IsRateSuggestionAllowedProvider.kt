/*
 * Looks up IsRateSuggestionAllowedUseCase in the Koin scope of the given component each time it is
 * invoked, not when the provider is constructed.
 */
package com.torlaria.gymup.training.presentation.workout_results

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.rate.domain.IsRateSuggestionAllowedUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class IsRateSuggestionAllowedProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> IsRateSuggestionAllowedUseCase {
    override fun invoke(): IsRateSuggestionAllowedUseCase {
        // The optional qualifier and parameter producer go straight to Koin's get. A null
        // qualifier selects the default definition, and null parameters pass none.
        return callbacks.getKoinScope()
            .get<IsRateSuggestionAllowedUseCase>(
                qualifier = qualifier,
                parameters = parameters
            )
    }
}
