package com.torlaria.gymup.exercise.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that does processing of values coming from a flow (flow.filter() implementation).
 */
internal class SupersetInfoAeFragmentOnCreateFilter2Collector(val collector: FlowCollector<Long>,
                                                              val fragment: SupersetInfoAeFragment) : FlowCollector<Long> {

    /**
     * The check is done per value against the current owner id, so it is not fixed when collection
     * starts.
     */
    override suspend fun emit(value: Long) {
        // @formatter:off
        if(value == fragment.exercise.ownerId) collector.emit(value)
        // @formatter:on
    }
}
