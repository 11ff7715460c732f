/*
 * Wraps a flow of ids so that the collector only receives values equal to the fragment's workout
 * id, checked as each value is emitted.
 */
package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutInfoAeFragmentOnCreateFilterFlow(private val flow: Flow<Long>, private val fragment: WorkoutInfoAeFragment) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(WorkoutInfoAeFragmentOnCreateFilterCollector(collector, fragment))
    }
}
