package com.torlaria.gymup.training.presentation.workout_results

import com.torlaria.gymup.feature.training.presentation.workout.results.WorkoutResultsViewModel
import kotlinx.coroutines.flow.FlowCollector

// Forwards only the ids that belong to the workout shown by the view model.
class WorkoutIdFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val model: WorkoutResultsViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The shown workout's id is read on every emission, so any change to it applies to later
        // values.
        if (model.workout.id == (value as Long)) {
            collector.emit(value)
        }
    }
}
