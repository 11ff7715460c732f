/*
 * Looks up a ProgramRepo in the Koin scope of the given Android component on each invocation,
 * forwarding the optional qualifier and parameter supplier without change.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ProgramRepoInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ProgramRepo> {

    override fun invoke(): ProgramRepo {
        return callbacks.getKoinScope().get(ProgramRepo::class, qualifier, parameters)
    }
}
