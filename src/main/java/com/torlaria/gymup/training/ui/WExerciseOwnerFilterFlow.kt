/*
 * Flow wrapper that routes every collect through WExerciseOwnerFilterCollector, so only ids
 * matching the fragment's exercise owner reach the collector.
 */
package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class WExerciseOwnerFilterFlow(
    private val flow: Flow<Long>,
    private val fragment: WExerciseFragment
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(
            WExerciseOwnerFilterCollector(
                collector,
                fragment
            )
        )
    }
}
