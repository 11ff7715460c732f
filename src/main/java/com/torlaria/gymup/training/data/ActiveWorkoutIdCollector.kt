/*
 * Forwards an emitted id to the wrapped collector only when it equals the id of the repository's
 * current active workout.
 */
package com.torlaria.gymup.training.data

import kotlinx.coroutines.flow.FlowCollector

class ActiveWorkoutIdCollector(
    private val collector: FlowCollector<Long>,
    private val activeWorkoutRepoImpl: ActiveWorkoutRepoImpl
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        if (activeWorkoutRepoImpl.activeWorkout?.id == value) {
            collector.emit(value)
        }
    }
}
