/*
 * Restricts a stream of workout-exercise actions to the view model's current exercise by routing
 * every collection through WExerciseEntityCollector.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WExerciseEntityFlow(
    private val upstream: Flow<EntityAction<WExercise>>,
    private val model: WExerciseViewModel
) : Flow<EntityAction<WExercise>> {

    override suspend fun collect(collector: FlowCollector<EntityAction<WExercise>>) {
        // Each collect starts its own upstream collection with a fresh filtering wrapper, so no
        // state is shared between collectors.
        upstream.collect(WExerciseEntityCollector(collector, model))
    }
}
