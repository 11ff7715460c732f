/*
 * Narrows a stream of set actions to the sets of the view model's current exercise by wrapping
 * downstream collectors in WSetEntityCollector.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WSetEntityFlow(
    private val upstream: Flow<EntityAction<WSet>>,
    private val model: WExerciseViewModel
) : Flow<EntityAction<WSet>> {

    override suspend fun collect(collector: FlowCollector<EntityAction<WSet>>) {
        // Each collect call gets a new wrapper and a separate upstream collection.
        upstream.collect(WSetEntityCollector(collector, model))
    }
}
