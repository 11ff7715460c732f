/*
 * Wraps an upstream flow of workout ids so that each collector gets only the ids equal to the
 * fragment's workout _id, which is read again for every emitted value.
 */
package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow, пропускающий только события с id тренировки из [WorkoutFragment].
 */
class WorkoutIdFilterFlow(
    private val upstream: Flow<Long>,
    private val fragment: WorkoutFragment
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(
            WorkoutIdFilterCollector(
                collector = collector,
                fragment = fragment
            )
        )
    }
}
