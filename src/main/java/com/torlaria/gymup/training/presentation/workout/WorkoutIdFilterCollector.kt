/*
 * Forwards a workout id downstream only when it matches the fragment's current workout id, read
 * afresh for each value; other ids are dropped.
 */
package com.torlaria.gymup.training.presentation.workout

import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment
import kotlinx.coroutines.flow.FlowCollector

class WorkoutIdFilterCollector(
    private val collector: FlowCollector<Long>,
    private val fragment: WorkoutFragment,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (fragment.workout.id == value) {
            collector.emit(value)
        }
    }
}
