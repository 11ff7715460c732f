/*
 * Forwards set actions downstream only when the set belongs to the exercise the view model
 * currently shows.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WSet
import kotlinx.coroutines.flow.FlowCollector

class WSetEntityCollector(
    private val collector: FlowCollector<EntityAction<WSet>>,
    private val model: WExerciseViewModel
) : FlowCollector<EntityAction<WSet>> {

    override suspend fun emit(value: EntityAction<WSet>) {
        // Matches on the set's parent exercise id rather than the set's own id, so every set of
        // the shown exercise passes.
        if (value.entity.wExerciseId == model.wExercise.id) {
            collector.emit(value)
        }
    }
}
