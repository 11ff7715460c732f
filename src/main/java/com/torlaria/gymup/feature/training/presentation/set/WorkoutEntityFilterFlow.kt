/*
 * Wraps an upstream flow of workout entity actions so that every collection filters it through
 * WorkoutEntityFilterCollector, which keeps only actions on the workout that owns the given
 * exercise.
 */
package com.torlaria.gymup.feature.training.presentation.set

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutEntityFilterFlow(
    private val upstream: Flow<EntityAction<Workout>>,
    private val wExercise: WExercise?
) : Flow<EntityAction<Workout>> {
    override suspend fun collect(collector: FlowCollector<EntityAction<Workout>>) {
        // Filtering starts anew on each collect call; the caller's collector receives only the
        // matching workout actions.
        upstream.collect(WorkoutEntityFilterCollector<EntityAction<Workout>>(collector, wExercise))
    }
}
