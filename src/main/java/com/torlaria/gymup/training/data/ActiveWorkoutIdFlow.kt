/*
 * Wraps a Long flow so that each collection passes through ActiveWorkoutIdCollector, letting
 * through only ids that match the current active workout.
 */
package com.torlaria.gymup.training.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveWorkoutIdFlow(
    private val source: Flow<Long>,
    private val activeWorkoutRepoImpl: ActiveWorkoutRepoImpl
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) = source.collect(ActiveWorkoutIdCollector(collector, activeWorkoutRepoImpl))

}

fun Flow<Long>.toActiveWorkoutIdFlow(activeWorkoutRepoImpl: ActiveWorkoutRepoImpl) = ActiveWorkoutIdFlow(this, activeWorkoutRepoImpl)
