/*
 * A no-argument function that, on each call, resolves AddDayWithContentToProgramUseCase from the
 * Koin scope of the given component.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.program.domain.usecase.AddDayWithContentToProgramUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class AddDayWithContentToProgramUseCaseGetter(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : () -> AddDayWithContentToProgramUseCase {

	/**
	 * Nothing is cached here; a null qualifier selects the unqualified definition and null
	 * parameters inject none.
	 */
	override fun invoke(): AddDayWithContentToProgramUseCase {
		return callbacks.getKoinScope().get(
			clazz = AddDayWithContentToProgramUseCase::class,
			qualifier = qualifier,
			parameters = parameters
		)
	}
}
