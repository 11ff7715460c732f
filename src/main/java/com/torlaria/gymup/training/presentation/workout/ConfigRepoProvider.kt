/*
 * Supplies a ConfigRepo on demand: calling the object looks it up, with the stored qualifier and
 * parameters, in the Koin scope resolved from the callbacks.
 */
package com.torlaria.gymup.training.presentation.workout

import android.content.ComponentCallbacks

import com.torlaria.gymup.config.domain.ConfigRepo

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ConfigRepoProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> ConfigRepo {
    override fun invoke(): ConfigRepo = callbacks.getKoinScope().get(qualifier, parameters)
}
