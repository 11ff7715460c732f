/*
 * Passes on only those workout-exercise actions whose entity is the exercise the view model
 * currently holds, and drops the rest.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import kotlinx.coroutines.flow.FlowCollector

class WExerciseEntityCollector(
    private val collector: FlowCollector<EntityAction<WExercise>>,
    private val model: WExerciseViewModel
) : FlowCollector<EntityAction<WExercise>> {
    override suspend fun emit(value: EntityAction<WExercise>) {
        // The model's id is read anew on every emission, so actions are checked against whatever
        // exercise the model holds at that moment.
        if (value.entity.id == model.wExercise.id) {
            collector.emit(value)
        }
    }
}
