/*
 * Sits between an upstream flow of exercise change events and a downstream collector, dropping
 * every event for another workout.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the changes of exercises belonging to the shown workout
class ExerciseChangeCollector(
    private val downstream: FlowCollector<EntityAction<WExercise>>,
    private val fragment: WorkoutFragment
): FlowCollector<EntityAction<WExercise>> {

    override suspend fun emit(value: EntityAction<WExercise>) {
        // The fragment's workout id is read again for each event, so the filter follows whatever
        // workout the fragment holds at that moment.
        if (value.entity.workoutId == fragment.workout.id) {
            downstream.emit(value)
        }
    }
}
