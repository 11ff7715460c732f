package com.torlaria.gymup.exercise.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that does processing of values coming from a flow (flow.filter() implementation).
 */
internal class SupersetInfoAeFragmentOnCreateFilter1Collector(val collector: FlowCollector<Long>,
                                                              val fragment: SupersetInfoAeFragment) : FlowCollector<Long> {

    /**
     * The owner id is read at every emission, so a change to the fragment's exercise applies from
     * the next value.
     */
    override suspend fun emit(value: Long) {
        // @formatter:off
        if(value == fragment.exercise.ownerId) collector.emit(value)
        // @formatter:on
    }
}
