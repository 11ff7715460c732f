package com.torlaria.gymup.feature.training.presentation.workout.results

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the actions that concern the workout shown by the view model
class WorkoutEntityChangeFilter<T>(
    private val collector: FlowCollector<T>,
    private val viewModel: WorkoutResultsViewModel
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Generics are erased, so this cast checks only the EntityAction type, not its entity
        // type.
        @Suppress("UNCHECKED_CAST")
        val entityAction = value as EntityAction<Workout>
        // The view model's workout is read on every emission, not captured once.
        if (entityAction.entity.id == viewModel.workout.id) {
            collector.emit(value)
        }
    }
}
