/*
 * Supplies a DayRepo on demand from the Koin scope of the given ComponentCallbacks, passing the
 * stored qualifier and optional parameters function.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DayRepoFactory(
    private val callbacks : ComponentCallbacks,
    private val qualifier : Qualifier?,
    private val parameters : (() -> ParametersHolder)?
) : Function0<DayRepo> {

    override fun invoke() : DayRepo {
        // Each invoke performs a fresh scope lookup instead of reusing an earlier result.
        return callbacks.getKoinScope().get(DayRepo::class, qualifier, parameters)
    }
}
