/*
 * Provides ListenQuoteUseCase by resolving it from the Koin scope of the held component; usable
 * wherever a () -> ListenQuoteUseCase is expected.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.motivation.domain.ListenQuoteUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Provides ListenQuoteUseCase from the Koin scope of the given component
 */
class InjectListenQuoteUseCase(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val function: (() -> ParametersHolder)?
) : Function0<ListenQuoteUseCase> {
    /**
     * Resolution repeats on every call, and nothing is cached in this object.
     */
    override fun invoke(): ListenQuoteUseCase =
        callbacks.getKoinScope().get(ListenQuoteUseCase::class, qualifier, function)
}
