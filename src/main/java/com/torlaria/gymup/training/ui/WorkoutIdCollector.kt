/*
 * Forwards only ids equal to the fragment's workout _id, read anew on each emit; other ids are
 * dropped without emitting.
 */
package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.FlowCollector

internal class WorkoutIdCollector(
    private val downstream: FlowCollector<Long>,
    private val fragment: WorkoutResultsFragment
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (fragment.workout._id == value) {
            downstream.emit(value)
        }
    }
}
