/*
 * Wraps an id flow so each collection subscribes to the upstream anew and sees only ids matching
 * the fragment's workout, through the filtering collector.
 */
package com.torlaria.gymup.training.presentation.workout

import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutIdFilterFlow(
    private val upstream: Flow<Long>,
    private val fragment: WorkoutFragment,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(WorkoutIdFilterCollector(collector, fragment))
    }
}
