package com.torlaria.gymup.feature.training.presentation.workout.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the changes of the workout shown by the fragment
class WorkoutChangeCollector(
    private val downstream: FlowCollector<EntityAction<Workout>>,
    private val fragment: WorkoutFragment
): FlowCollector<EntityAction<Workout>> {

    override suspend fun emit(value: EntityAction<Workout>) {
        // The fragment's workout is read for every item, so if it is replaced, later actions
        // follow the new id. Other actions are dropped without notice.
        if (value.entity.id == fragment.workout.id) {
            downstream.emit(value)
        }
    }
}
