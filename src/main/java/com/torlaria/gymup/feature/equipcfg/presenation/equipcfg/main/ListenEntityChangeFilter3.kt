/*
 * Cold flow that narrows exercise change actions to the exercise the fragment is showing.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WExercise

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenEntityChangeFilter3(
    private val upstream: Flow<EntityAction<WExercise>>,
    private val fragment: EquipCfgInfoAeFragment
) : Flow<EntityAction<WExercise>> {
    /**
     * Each collect runs its own upstream collection through a fresh
     * ListenEntityChangeFilter3Collector, so separate collectors never share filtering state.
     */
    override suspend fun collect(collector: FlowCollector<EntityAction<WExercise>>) {
        upstream.collect(
            ListenEntityChangeFilter3Collector(
                collector,
                fragment
            )
        )
    }
}
