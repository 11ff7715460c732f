/*
 * Resolves an UpdateAllUseCase from the Koin scope of the stored component whenever it is called,
 * and passes the optional qualifier and parameter definition straight through.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class UpdateAllUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    override fun invoke(): UpdateAllUseCase {
        // Whether repeated calls share one instance depends on how Koin binds it.
        return callbacks.getKoinScope().get(UpdateAllUseCase::class, qualifier, parameters)
    }
}
