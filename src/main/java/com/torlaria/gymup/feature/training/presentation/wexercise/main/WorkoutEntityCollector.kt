/*
 * Lets through only those workout actions whose entity id equals the id of the view model's
 * current workout.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.FlowCollector

class WorkoutEntityCollector(
    private val collector: FlowCollector<EntityAction<Workout>>,
    private val model: WExerciseViewModel
) : FlowCollector<EntityAction<Workout>> {

    override suspend fun emit(value: EntityAction<Workout>) {
        // The comparison is against the workout, not the exercise, so actions on the workout that
        // contains the shown exercise get through.
        if (value.entity.id == model.workout.id) {
            collector.emit(value)
        }
    }
}
