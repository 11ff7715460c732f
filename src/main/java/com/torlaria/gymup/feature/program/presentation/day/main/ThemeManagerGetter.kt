/*
 * A no-argument function that, on each call, resolves ThemeManager from the Koin scope of the
 * given component.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks

import com.torlaria.gymup.appcore.theme.ThemeManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ThemeManagerGetter(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : () -> ThemeManager {

	/**
	 * Nothing is cached; a null qualifier selects the unqualified definition and null parameters
	 * inject nothing.
	 */
	override fun invoke(): ThemeManager {
		return callbacks.getKoinScope().get(
			clazz = ThemeManager::class,
			qualifier = qualifier,
			parameters = parameters
		)
	}
}
