/*
 * Collector wrapper that forwards a value only when, read as a Long, it equals the fragment's
 * current wExercise.ownerId. All other values are dropped.
 */
package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.FlowCollector

internal class WExerciseOwnerFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val fragment: WExerciseFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val exerciseId = (value as Number).toLong()
        val forValue = fragment.wExercise.ownerId == exerciseId
        if (forValue) {
            collector.emit(value)
        }
    }
}
