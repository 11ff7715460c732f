/*
 * Forwards an emitted id downstream only when it equals the fragment's current workout id. The
 * workout is read on each emission, and when it is null every value is dropped.
 */
package com.torlaria.gymup.exercise.presentation.superset

import kotlinx.coroutines.flow.FlowCollector

class WorkoutFilterCollector(
    private val collector: FlowCollector<Long>,
    private val fragment: SupersetInfoAeFragment,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        fragment.workout?.let {
            if (value == it.id) {
                collector.emit(value)
            }
        }
    }
}
