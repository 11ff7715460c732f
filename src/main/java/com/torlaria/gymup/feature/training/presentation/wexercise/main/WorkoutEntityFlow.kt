/*
 * Filters a stream of workout actions down to the view model's current workout by sending each
 * collection through WorkoutEntityCollector.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutEntityFlow(
    private val upstream: Flow<EntityAction<Workout>>,
    private val model: WExerciseViewModel
) : Flow<EntityAction<Workout>> {

    override suspend fun collect(collector: FlowCollector<EntityAction<Workout>>) {
        // A new filtering wrapper is built for each collect call, and the upstream is collected
        // once per call.
        upstream.collect(WorkoutEntityCollector(collector, model))
    }
}
