/*
 * Each collect call collects upstream afresh through a new WorkoutIdCollector, so only ids
 * matching the fragment's workout reach downstream.
 */
package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WorkoutIdFlow(
    private val upstream: Flow<Long>,
    private val fragment: WorkoutResultsFragment
) : Flow<Long> {
    override suspend fun collect(downstream: FlowCollector<Long>) {
        upstream.collect(WorkoutIdCollector(downstream, fragment))
    }
}
