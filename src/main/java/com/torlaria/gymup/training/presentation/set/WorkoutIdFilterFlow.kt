/*
 * A Flow of Long that passes on only upstream values equal to workoutId, by wrapping each
 * collector in WorkoutIdFilterCollector.
 */
package com.torlaria.gymup.training.presentation.set

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutIdFilterFlow(
    private val upstream: Flow<Long>,
    private val workoutId: Long?
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(WorkoutIdFilterCollector(collector, workoutId))
    }
}
