/*
 * Wraps an upstream flow of workout changes so collectors receive only events whose workout id
 * matches the fragment's current workout, via WorkoutChangeCollector.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutChangeFlow(
    private val flow: Flow<EntityAction<Workout>>,
    private val fragment: WorkoutFragment
): Flow<EntityAction<Workout>> {
    /**
     * Each call to collect starts its own upstream collection with a fresh filtering collector.
     */
    override suspend fun collect(collector: FlowCollector<EntityAction<Workout>>) {
        flow.collect(WorkoutChangeCollector(collector, fragment))
    }
}
