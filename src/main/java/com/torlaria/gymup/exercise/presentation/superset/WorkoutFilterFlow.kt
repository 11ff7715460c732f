/*
 * Wraps an upstream flow of ids so that each collection goes through a WorkoutFilterCollector,
 * which passes on only the ids that match the fragment's workout.
 */
package com.torlaria.gymup.exercise.presentation.superset

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutFilterFlow(
    private val upstream: Flow<Long>,
    private val fragment: SupersetInfoAeFragment,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(
            WorkoutFilterCollector(collector, fragment)
        )
    }
}
