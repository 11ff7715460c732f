package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Коллектор, фильтрующий события по id тренировки, определенной во [WorkoutFragment].
 */
class WorkoutIdFilterCollector(
    private val collector: FlowCollector<Long>,
    private val fragment: WorkoutFragment
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Reads the fragment's current workout id for every value, not once at creation.
        if (value == fragment.workout._id) collector.emit(value)
    }
}
