/*
 * Wraps a downstream collector and passes on only those entity actions whose entity id matches the
 * fragment's current exercise.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise

import kotlinx.coroutines.flow.FlowCollector

class EntityChangeFilterCollector(
    private val collector: FlowCollector<EntityAction<WExercise>>,
    private val fragment: ExerciseInfoAeFragment
) : FlowCollector<EntityAction<WExercise>> {
    override suspend fun emit(value: EntityAction<WExercise>) {
        // While the fragment has no exercise, every value is dropped.
        fragment.wExercise?.let {
            if (value.entity.id == it.id) {
                collector.emit(value)
            }
        }
    }
}
