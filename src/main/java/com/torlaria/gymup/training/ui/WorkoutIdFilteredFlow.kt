package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that filters the ids by the current set workout id
 */
class WorkoutIdFilteredFlow(
    private val flow: Flow<Long>,
    private val fragment: SetFragment
) : Flow<Long> {
    /**
     * Each collection wraps the given collector, so the filter applies separately to every
     * collector.
     */
    override suspend fun collect(
        collector: FlowCollector<Long>
    ) = flow.collect(WorkoutIdFilteringCollector(collector, fragment))

}
