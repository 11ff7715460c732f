/*
 * Looks up a ProgramRepo in the Koin scope tied to the given component on every invocation,
 * passing the optional qualifier and parameters through unchanged.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ProgramRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ProgramRepo {
    /**
     * The scope is fetched at call time, not at construction.
     */
    override fun invoke(): ProgramRepo = callbacks.getKoinScope()
        .get(qualifier = qualifier, parameters = parameters)
}
