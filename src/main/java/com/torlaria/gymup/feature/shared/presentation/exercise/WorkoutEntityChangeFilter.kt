/*
 * Wraps an upstream flow of workout actions so that each collection passes through
 * WorkoutEntityChangeFilterCollector, which drops actions on any workout other than the
 * fragment's.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * WorkoutEntityChangeFilter
 * Filters the flow of EntityAction<Workout>,
 * leaving actions on the fragment's workout.
 */
class WorkoutEntityChangeFilter constructor(
    private val flow: Flow<EntityAction<Workout>>,
    private val fragment: ExerciseInfoAeFragment
    ): Flow<EntityAction<Workout>> {
    override suspend fun collect(collector: FlowCollector<EntityAction<Workout>>) {
        // Suspends until the upstream flow completes, and each call to collect gets its own new
        // wrapper.
        flow.collect(WorkoutEntityChangeFilterCollector(collector, fragment))
    }
}
