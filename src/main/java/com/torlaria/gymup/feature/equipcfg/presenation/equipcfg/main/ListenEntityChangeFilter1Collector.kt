package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import kotlinx.coroutines.flow.FlowCollector

// Passes on only ids of the equipment config shown by the fragment.
class ListenEntityChangeFilter1Collector<T>(
    private val collector: FlowCollector<T>,
    private val fragment: EquipCfgInfoAeFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val id = (value as Long)
        // The fragment's equipCfg id is read at every emission, not captured once, so later
        // changes to it take effect.
        if (id == fragment.equipCfg.id) {
            collector.emit(value)
        }
    }
}
