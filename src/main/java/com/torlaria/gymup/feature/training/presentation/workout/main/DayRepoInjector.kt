/*
 * Lets callers get DayRepo on demand: construction only stores the component, qualifier and
 * parameters, and the lookup runs inside invoke.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/// Достает DayRepo из Koin-скоупа переданного компонента.
class DayRepoInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DayRepo {
    /**
     * Nothing is cached, so repeated calls ask Koin again; whether the same DayRepo comes back
     * depends on how it is defined in Koin.
     */
    override fun invoke(): DayRepo {
        return callbacks.getKoinScope().get<DayRepo>(DayRepo::class, qualifier, parameters)
    }
}
