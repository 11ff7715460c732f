/*
 * Cold flow that narrows an upstream stream of ids to the fragment's equipment config by wrapping
 * each downstream collector in ListenEntityChangeFilter1Collector on every collect.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenEntityChangeFilter1(
    private val upstream: Flow<Long>,
    private val fragment: EquipCfgInfoAeFragment
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(
            ListenEntityChangeFilter1Collector(
                collector,
                fragment
            )
        )
    }
}
