/*
 * Narrows a stream of exercise entity actions to those for the fragment's current exercise by
 * collecting the source through EntityChangeFilterCollector.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EntityChangeFilterFlow(
    private val flow: Flow<EntityAction<WExercise>>,
    private val fragment: ExerciseInfoAeFragment
) : Flow<EntityAction<WExercise>> {
    override suspend fun collect(collector: FlowCollector<EntityAction<WExercise>>) {
        // The fragment's exercise is read again for each emitted value, not once when collection
        // starts.
        flow.collect(EntityChangeFilterCollector(collector, fragment))
    }
}
