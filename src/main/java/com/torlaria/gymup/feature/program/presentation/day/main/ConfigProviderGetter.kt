/*
 * A function object that, whenever invoked, resolves ConfigProvider from the Koin scope of the
 * given component.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks

import com.torlaria.gymup.appcore.config.ConfigProvider

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Function0<ConfigProvider> is the same type as () -> ConfigProvider, the form the other getters
 * here declare.
 */
class ConfigProviderGetter(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : Function0<ConfigProvider> {

	override operator fun invoke(): ConfigProvider {
		return callbacks.getKoinScope().get(
			clazz = ConfigProvider::class,
			qualifier = qualifier,
			parameters = parameters
		)
	}
}
