/*
 * A no-argument function that, on each call, resolves TooltipManager from the Koin scope of the
 * given component, using the stored qualifier and parameters.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.education.domain.TooltipManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class TooltipManagerGetter(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : () -> TooltipManager {

	/**
	 * The lookup runs per call, so no instance is held by this object.
	 */
	override fun invoke(): TooltipManager {
		return callbacks.getKoinScope().get(
			clazz = TooltipManager::class,
			qualifier = qualifier,
			parameters = parameters
		)
	}
}
