package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Collect from the wrapped flow
// if an Entity Action occurs for the current Workout
// re-emit it
class SupersetInfoAeFragmentListenEntityChangeFilter3(
    private val flow: Flow<EntityAction<Workout>>,
    private val fragment: SupersetInfoAeFragment,
)  : Flow<EntityAction<Workout>> {

    /**
     * Nothing is read from the fragment until the wrapped flow emits, so collection can start
     * before a workout is set.
     */
    override suspend fun collect(collector: FlowCollector<EntityAction<Workout>>) {
        flow.collect(SupersetInfoAeFragmentListenEntityChangeFilter3Collector(collector, fragment))
    }

}
