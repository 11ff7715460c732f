/*
 * Acts as a function that looks up a CopyPastRepo in the Koin scope of the given Android
 * component.
 */
package com.torlaria.gymup.exercise.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.common.domain.CopyPastRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CopyPastRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> CopyPastRepo {
    override fun invoke(): CopyPastRepo {
        // Each call does a new scope lookup, and the qualifier and parameter factory, either of
        // which may be null, are passed through as given.
        return callbacks.getKoinScope().get(CopyPastRepo::class, qualifier, parameters)
    }
}
