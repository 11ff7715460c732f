/*
 * Forwards a program event only when its entity id equals the programId of the fragment's day, and
 * drops the rest.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Program

import kotlinx.coroutines.flow.FlowCollector

/**
 * Пропускает только события программы, к которой относится день фрагмента
 */
class DayProgramChangeCollector<T>(
	private val collector: FlowCollector<T>,
	private val fragment: DayFragment
) : FlowCollector<T> {

	override suspend fun emit(value: T) {
		// A value that is not an EntityAction makes the cast throw; programId is read on every
		// event.
		if ((value as EntityAction<Program>).entity.id == fragment.day.programId) {
			collector.emit(value)
		}
	}
}
