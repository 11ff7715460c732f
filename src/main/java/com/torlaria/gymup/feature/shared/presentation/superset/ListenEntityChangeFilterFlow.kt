/*
 * Wraps an EntityAction<WExercise> flow so that collecting it runs the upstream through
 * ListenEntityChangeFilterCollector, which lets through only changes for the fragment's workout.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenEntityChangeFilterFlow(
    private val flow: Flow<EntityAction<WExercise>>,
    private val fragment: SupersetInfoAeFragment
) : Flow<EntityAction<WExercise>> {
    override suspend fun collect(collector: FlowCollector<EntityAction<WExercise>>) {
        // Each collect starts its own upstream collection with a fresh filtering collector.
        flow.collect(ListenEntityChangeFilterCollector(collector, fragment))
    }
}
