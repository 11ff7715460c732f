/*
 * Cold flow that narrows workout change actions to the workout that owns the fragment's exercise.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.Workout

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenEntityChangeFilter2(
    private val upstream: Flow<EntityAction<Workout>>,
    private val fragment: EquipCfgInfoAeFragment
) : Flow<EntityAction<Workout>> {
    /**
     * Each collect starts a new upstream collection through a fresh
     * ListenEntityChangeFilter2Collector, so no state is shared between collectors and
     * cancellation reaches upstream directly.
     */
    override suspend fun collect(collector: FlowCollector<EntityAction<Workout>>) {
        upstream.collect(
            ListenEntityChangeFilter2Collector(
                collector,
                fragment
            )
        )
    }
}
