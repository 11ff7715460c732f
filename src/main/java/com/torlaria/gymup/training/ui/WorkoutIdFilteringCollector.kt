package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that filters the ids by the current set workout id and passes to the downstream
 * collector only the ids for the same workout.
 */
class WorkoutIdFilteringCollector(
    private val collector: FlowCollector<Long>,
    private val fragment: SetFragment
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Read on every emission rather than cached, so it follows the set the fragment holds at
        // that moment.
        val setWorkoutId = fragment.set.workoutId
        if (value == setWorkoutId) {
            collector.emit(value)
        }
    }
}
