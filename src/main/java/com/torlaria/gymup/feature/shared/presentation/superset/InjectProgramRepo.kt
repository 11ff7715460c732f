/*
 * Obtains a ProgramRepo from Koin whenever invoked. It holds only the component and lookup options
 * between calls.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * A source implementation for a injection delegate of [ProgramRepo] dependency.
 */
class InjectProgramRepo(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ProgramRepo {
    /**
     * Resolves ProgramRepo against the scope that getKoinScope picks for the held component, using
     * the stored qualifier and parameters.
     */
    override fun invoke(): ProgramRepo =
        callbacks.getKoinScope().get(ProgramRepo::class, qualifier, parameters)
}
