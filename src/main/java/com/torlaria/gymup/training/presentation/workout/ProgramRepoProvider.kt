/*
 * Resolves a ProgramRepo from the component's Koin scope whenever it is invoked, and forwards the
 * optional qualifier and parameters to Scope.get.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ProgramRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    override fun invoke(): ProgramRepo {
        // Throws when the scope has no ProgramRepo binding for the qualifier.
        return callbacks.getKoinScope().get(ProgramRepo::class, qualifier, parameters)
    }
}
