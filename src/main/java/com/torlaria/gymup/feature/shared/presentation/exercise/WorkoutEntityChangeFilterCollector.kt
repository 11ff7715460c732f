/*
 * Does the per-collection filtering for WorkoutEntityChangeFilter, checking each incoming action
 * against the fragment's workout.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only actions whose workout is the fragment's workout.
 */
class WorkoutEntityChangeFilterCollector<T : Workout> constructor(
    private val collector: FlowCollector<EntityAction<T>>,
    private val fragment: ExerciseInfoAeFragment
) : FlowCollector<EntityAction<T>> {

    override suspend fun emit(value: EntityAction<T>) {
        // The workout is read on every emission rather than at construction, so the fragment's
        // current workout is used.
        val workout = fragment.workout
        // With no workout set, every action is dropped, and only ids are compared, not whole
        // objects.
        if (workout != null && value.entity.id == workout.id) {
            collector.emit(value)
        }
    }
}
