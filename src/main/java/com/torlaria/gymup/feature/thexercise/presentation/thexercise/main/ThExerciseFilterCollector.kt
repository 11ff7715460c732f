package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the ids that belong to the exercise shown by the view model.
internal class ThExerciseFilterCollector(
    private val collector: FlowCollector<Long>,
    private val model: ThExerciseViewModel
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        // The id is read on every emission, so switching the shown exercise takes effect
        // mid-stream.
        if (value != model.thExercise.id) return
        collector.emit(value)
    }
}
