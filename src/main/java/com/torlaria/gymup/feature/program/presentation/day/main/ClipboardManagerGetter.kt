/*
 * A no-argument function that, on each call, resolves ClipboardManager from the Koin scope of the
 * given component, using the stored qualifier and parameters.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ClipboardManagerGetter(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : () -> ClipboardManager {

	/**
	 * The lookup happens on each call, not at construction.
	 */
	override fun invoke(): ClipboardManager {
		return callbacks.getKoinScope().get(
			clazz = ClipboardManager::class,
			qualifier = qualifier,
			parameters = parameters
		)
	}
}
