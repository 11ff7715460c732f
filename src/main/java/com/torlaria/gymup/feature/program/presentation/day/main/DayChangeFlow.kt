/*
 * Wraps a flow of day actions so a collector receives only actions for the fragment's day, with
 * the filtering done by DayChangeCollector.
 */
package com.torlaria.gymup.feature.program.presentation.day.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Day

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Поток EntityAction[Day]. Собирает другой поток через DayChangeCollector
 */
class DayChangeFlow(
	private val flow: Flow<EntityAction<Day>>,
	private val fragment: DayFragment
) : Flow<EntityAction<Day>> {

	override suspend fun collect(collector: FlowCollector<EntityAction<Day>>) {
		// The fragment's day is read per event, so a day change takes effect without
		// re-collecting.
		flow.collect(DayChangeCollector(collector, fragment))
	}
}
