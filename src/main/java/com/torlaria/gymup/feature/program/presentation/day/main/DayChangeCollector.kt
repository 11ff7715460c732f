package com.torlaria.gymup.feature.program.presentation.day.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Day

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector на поток EntityAction[Day]
 * Не пропускает событие, если идентификатор дня не соответствует идентификатору дня фрагмента
 */
class DayChangeCollector<T>(
	private val collector: FlowCollector<T>,
	private val fragment: DayFragment
) : FlowCollector<T> {

	override suspend fun emit(value: T) {

		// fragment.day is read on every event, so a day replaced after construction is still
		// matched. A value that is not an EntityAction of Day makes emit throw.
		if ((value as EntityAction<Day>).entity.id == fragment.day.id) {
			collector.emit(value)
		}
	}
}
