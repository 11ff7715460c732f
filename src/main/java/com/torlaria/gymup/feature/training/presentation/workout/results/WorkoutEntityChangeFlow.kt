/*
 * Wraps a stream of workout actions so that collecting it passes the source through a filter. The
 * filter forwards only actions whose workout id matches the view model's workout, read again at
 * each emission.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutEntityChangeFlow(
    private val source: Flow<EntityAction<Workout>>,
    private val viewModel: WorkoutResultsViewModel
) : Flow<EntityAction<Workout>> {

    override suspend fun collect(collector: FlowCollector<EntityAction<Workout>>) {
        source.collect(WorkoutEntityChangeFilter(collector, viewModel))
    }
}
