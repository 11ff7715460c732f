/*
 * Forwards only values whose Long form equals workoutId; a null workoutId lets nothing through,
 * and non-Number values throw ClassCastException.
 */
package com.torlaria.gymup.training.presentation.set

import kotlinx.coroutines.flow.FlowCollector

class WorkoutIdFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val workoutId: Long?
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if ((value as Number).toLong() == workoutId) {
            collector.emit(value)
        }
    }
}
