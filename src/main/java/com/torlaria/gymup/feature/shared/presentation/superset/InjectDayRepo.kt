/*
 * Supplies a DayRepo through Koin only when the function is called. The qualifier and parameters
 * picked at construction are kept for that call.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [DayRepo] dependency.
 */
class InjectDayRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DayRepo {
    /**
     * The qualifier selects among several DayRepo definitions, and the parameters lambda is passed
     * straight through to Koin to build the instance.
     */
    override fun invoke(): DayRepo =
        callbacks.getKoinScope().get(DayRepo::class, qualifier, parameters)
}
