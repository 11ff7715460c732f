/*
 * Forwards an emitted id downstream only when it equals the fragment's current day id. The day is
 * read on each emission, and when it is null every value is dropped.
 */
package com.torlaria.gymup.exercise.presentation.superset

import kotlinx.coroutines.flow.FlowCollector

class DayFilterCollector(
    private val collector: FlowCollector<Long>,
    private val fragment: SupersetInfoAeFragment,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        fragment.day?.let {
            if (value == it.id) {
                collector.emit(value)
            }
        }
    }
}
