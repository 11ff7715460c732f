/*
 * Delays resolving GoogleFitService until the returned function is invoked, so construction makes
 * no Koin call.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.training.domain.repository.GoogleFitService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/// Достает GoogleFitService из Koin-скоупа переданного компонента.
class GoogleFitServiceInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> GoogleFitService {
    /**
     * The lookup uses the scope getKoinScope gives for callbacks, with the stored qualifier and
     * parameters, and nothing is kept between calls.
     */
    override fun invoke(): GoogleFitService {
        return callbacks.getKoinScope().get<GoogleFitService>(GoogleFitService::class, qualifier, parameters)
    }
}
