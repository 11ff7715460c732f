/*
 * Wraps an upstream Long flow so that each collection goes through OnCreateFilter1Collector, and
 * only the exercise owner's id reaches the collector.
 */
package com.torlaria.gymup.exercise.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnCreateFilter1Flow(private val upstream: Flow<Long>, private val fragment: ExerciseInfoAeFragment) : Flow<Long> {
    override suspend fun collect(downstream: FlowCollector<Long>) {
        upstream.collect(OnCreateFilter1Collector(downstream, fragment))
    }
}
