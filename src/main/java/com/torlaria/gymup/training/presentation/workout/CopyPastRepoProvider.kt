/*
 * Fetches a CopyPastRepo from the component's Koin scope when invoked, so the dependency is
 * located at call time rather than at construction.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.common.domain.CopyPastRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class CopyPastRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    /**
     * Qualifier and parameters stay null unless given, which selects the unqualified binding.
     */
    override fun invoke(): CopyPastRepo {
        return callbacks.getKoinScope().get(CopyPastRepo::class, qualifier, parameters)
    }
}
