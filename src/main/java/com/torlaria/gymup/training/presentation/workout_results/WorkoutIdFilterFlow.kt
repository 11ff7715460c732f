/*
 * Filters a flow of workout ids so that downstream collectors receive only ids equal to the id of
 * the workout the view model currently holds.
 */
package com.torlaria.gymup.training.presentation.workout_results

import com.torlaria.gymup.feature.training.presentation.workout.results.WorkoutResultsViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutIdFilterFlow(
    private val source: Flow<Long>,
    private val model: WorkoutResultsViewModel
) : Flow<Long> {

    /**
     * Each collect wraps the downstream collector. Because the wrapper reads model.workout on
     * every emission, a change of workout affects all later values.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(
            WorkoutIdFilterCollector(collector, model)
        )
    }
}
