/*
 * Resolves a ConfigProvider from Koin only when called: the object is itself a no-argument
 * function, so building it does no lookup.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import android.content.ComponentCallbacks
import com.torlaria.gymup.appcore.config.ConfigProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ConfigProviderLookup(
    private val forWorkoutFragment: ComponentCallbacks,
    private val qualifier: Qualifier?, private val parameters: ParametersDefinition?
): () -> ConfigProvider {
    /**
     * Each call repeats the lookup in the component's Koin scope with the stored qualifier and
     * parameters; a null qualifier asks for the unqualified definition.
     */
    override fun invoke(): ConfigProvider =
        forWorkoutFragment.getKoinScope().get<ConfigProvider>(clazz = ConfigProvider::class, qualifier = qualifier, parameters)
}
