/*
 * Wraps a flow of workout ids so that collecting it runs the source through a
 * WExerciseFilterCollector, which lets only the model's own workout id through.
 */
package com.torlaria.gymup.training.presentation.wexercise

import com.torlaria.gymup.feature.training.presentation.wexercise.main.WExerciseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WExerciseFilterFlow(
    private val flow: Flow<Long>,
    private val model: WExerciseViewModel
) : Flow<Long> {
    /**
     * Each call starts its own collection of the source flow, with a new filtering collector
     * around the caller's collector.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(WExerciseFilterCollector(collector, model))
    }
}
