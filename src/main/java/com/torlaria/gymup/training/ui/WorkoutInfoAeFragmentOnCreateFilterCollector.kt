package com.torlaria.gymup.training.ui

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the ids that belong to the fragment's workout
class WorkoutInfoAeFragmentOnCreateFilterCollector(private val collector: FlowCollector<Long>, private val fragment: WorkoutInfoAeFragment) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        // Compares against the fragment's workout at each emission, not the one current when
        // collection began.
        if (value == fragment.workout._id) {
            collector.emit(value)
        }
    }
}
