/*
 * Wraps a flow of program actions so collection passes only actions for the program that owns the
 * fragment's day.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Program

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DayProgramChangeFlow(
	private val flow: Flow<EntityAction<Program>>,
	private val fragment: DayFragment
) : Flow<EntityAction<Program>> {

	override suspend fun collect(collector: FlowCollector<EntityAction<Program>>) {
		// Each collect wraps the caller's collector in its own DayProgramChangeCollector.
		flow.collect(DayProgramChangeCollector(collector, fragment))
	}
}
