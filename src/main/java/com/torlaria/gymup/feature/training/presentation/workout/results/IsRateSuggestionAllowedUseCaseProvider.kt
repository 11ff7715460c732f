/*
 * Resolves IsRateSuggestionAllowedUseCase from the Koin scope of the given component each time it
 * is invoked.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.rate.domain.IsRateSuggestionAllowedUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

public class IsRateSuggestionAllowedUseCaseProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> IsRateSuggestionAllowedUseCase {

    /**
     * The optional qualifier and parameter producer are passed unchanged to Koin's get, and lookup
     * happens only when this is invoked, not at construction.
     */
    override fun invoke(): IsRateSuggestionAllowedUseCase =
        componentCallbacks.getKoinScope().get(IsRateSuggestionAllowedUseCase::class, qualifier, parameters)
}
