/*
 * Resolves a PrefRepo from the Koin scope of the given Android component each time it is invoked,
 * forwarding the optional qualifier and parameters.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.content.ComponentCallbacks

import com.torlaria.gymup.pref.domain.PrefRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PrefRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> PrefRepo {
    /**
     * Nothing is cached, so each call repeats the lookup.
     */
    override fun invoke(): PrefRepo = callbacks.getKoinScope()
        .get(qualifier = qualifier, parameters = parameters)
}
