/*
 * Forwards a value downstream only when it equals the exercise's ownerId, which is read from the
 * fragment again for each value.
 */
package com.torlaria.gymup.exercise.ui

import kotlinx.coroutines.flow.FlowCollector

class OnCreateFilter2Collector(private val downstream: FlowCollector<Long>, private val fragment: ExerciseInfoAeFragment) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // пропускаем только значения, равные ownerId упражнения
        if (value == fragment.exercise.ownerId) downstream.emit(value)
    }
}
