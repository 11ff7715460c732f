/*
 * Supplies a LocaleRepo on demand through a Koin lookup, made each time the object is invoked, in
 * the scope resolved from the stored callbacks.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks

import com.torlaria.gymup.common.domain.LocaleRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LocaleRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> LocaleRepo {
    override fun invoke(): LocaleRepo = callbacks.getKoinScope().get(qualifier, parameters)
}
