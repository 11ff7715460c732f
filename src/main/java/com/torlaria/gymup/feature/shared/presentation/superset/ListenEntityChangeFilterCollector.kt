/*
 * Narrows a stream of exercise change events to the workout the SupersetInfoAeFragment currently
 * holds and forwards the matching events unchanged to a downstream collector.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import kotlinx.coroutines.flow.FlowCollector

class ListenEntityChangeFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val fragment: SupersetInfoAeFragment
) : FlowCollector<T> {
    // Passes on only changes of exercises that belong to the fragment's workout
    override suspend fun emit(value: T) {
        // Each value must be an EntityAction, and any other type throws a ClassCastException here.
        val entityAction = value as EntityAction<WExercise>
        // The workout is read on every emission, so a workout set later takes effect, and while it
        // is null every event is dropped.
        val workout = fragment.workout
        // Example: with workout id 5, an exercise whose workoutId is 5 passes and one with 7 is
        // skipped.
        if (workout != null && entityAction.entity.workoutId == workout.id) {
            collector.emit(value)
        }
    }
}
