/*
 * Supplies a ProgramRepo on demand by resolving it from the Koin scope tied to the given
 * ComponentCallbacks, with the stored qualifier and parameters.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ProgramRepoFactory(
    private val callbacks : ComponentCallbacks,
    private val qualifier : Qualifier?,
    private val parameters : (() -> ParametersHolder)?
) : Function0<ProgramRepo> {

    override fun invoke() : ProgramRepo {
        // Nothing is cached here, so each invoke asks the scope again.
        return callbacks.getKoinScope().get(ProgramRepo::class, qualifier, parameters)
    }
}
