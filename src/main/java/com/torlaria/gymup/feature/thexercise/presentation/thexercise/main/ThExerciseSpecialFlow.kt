/*
 * Wraps an id flow so that a collector only receives ids equal to the view model's current
 * exercise id, checked again on each emitted value.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ThExerciseSpecialFlow(
    private val source: Flow<Long>,
    private val model: ThExerciseViewModel
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(ThExerciseFilterCollector(collector, model))
    }
}
