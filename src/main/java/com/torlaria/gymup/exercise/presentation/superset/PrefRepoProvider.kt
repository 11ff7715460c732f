/*
 * Acts as a function that resolves a PrefRepo from the Koin scope of the given Android component.
 */
package com.torlaria.gymup.exercise.presentation.superset

import android.content.ComponentCallbacks
import com.torlaria.gymup.pref.domain.PrefRepo
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PrefRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> PrefRepo {
    override fun invoke(): PrefRepo {
        // Looks up the scope on every call and passes the optional qualifier and parameter factory
        // through unchanged.
        return callbacks.getKoinScope().get(PrefRepo::class, qualifier, parameters)
    }
}
