/*
 * Forwards a workout EntityAction downstream only when its entity id equals the workoutId of the
 * held exercise, so only the exercise's own workout gets through.
 */
package com.torlaria.gymup.feature.training.presentation.set

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout

import kotlinx.coroutines.flow.FlowCollector

class WorkoutEntityFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val wExercise: WExercise?
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // If wExercise is null, the comparison is against null, and only workouts with a null id
        // pass.
        if ((value as EntityAction<Workout>).entity.id == wExercise?.workoutId)
            downstream.emit(value)
    }
}
