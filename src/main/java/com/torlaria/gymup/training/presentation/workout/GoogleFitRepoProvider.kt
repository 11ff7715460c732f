/*
 * Obtains a GoogleFitRepo from the Koin scope of the held component each time it is invoked, and
 * passes along any qualifier and parameter definition.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.training.domain.repository.GoogleFitRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class GoogleFitRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    override fun invoke(): GoogleFitRepo {
        // The class is declared as () -> Any?, but this override narrows the result type.
        return callbacks.getKoinScope().get(GoogleFitRepo::class, qualifier, parameters)
    }
}
