/*
 * A no-argument function that, on each call, resolves CombineDExercisesToSupersetUseCase from the
 * Koin scope of the given component.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import android.content.ComponentCallbacks

import com.torlaria.gymup.feature.program.domain.usecase.CombineDExercisesToSupersetUseCase

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CombineDExercisesToSupersetUseCaseGetter(
	private val callbacks: ComponentCallbacks,
	private val qualifier: Qualifier?,
	private val parameters: ParametersDefinition?
) : () -> CombineDExercisesToSupersetUseCase {

	/**
	 * Nothing is kept between calls; a null qualifier selects the unqualified definition and null
	 * parameters inject nothing.
	 */
	override fun invoke(): CombineDExercisesToSupersetUseCase {
		return callbacks.getKoinScope().get(
			clazz = CombineDExercisesToSupersetUseCase::class,
			qualifier = qualifier,
			parameters = parameters
		)
	}
}
