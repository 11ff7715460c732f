/*
 * Supplies a PrefRepo by querying the Koin scope of the held component on every invocation, with
 * the optional qualifier and parameters forwarded.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks
import com.torlaria.gymup.pref.domain.PrefRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class PrefRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> Any? {
    override fun invoke(): PrefRepo {
        // Nothing is stored, so each call asks Koin again.
        return callbacks.getKoinScope().get(PrefRepo::class, qualifier, parameters)
    }
}
