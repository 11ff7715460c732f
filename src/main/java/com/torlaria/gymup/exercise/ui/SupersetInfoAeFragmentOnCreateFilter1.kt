package com.torlaria.gymup.exercise.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Implementation of the flow.filter() used in SupersetInfoAeFragment.onCreate():
 * passes on only the ids equal to the exercise's owner id.
 */
internal class SupersetInfoAeFragmentOnCreateFilter1(val flow: Flow<Long>,
                                                     val fragment: SupersetInfoAeFragment) :
    Flow<Long> {

    /**
     * A new filtering collector wraps each downstream collector. Ids that differ from the owner id
     * are dropped without any signal.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(SupersetInfoAeFragmentOnCreateFilter1Collector(collector, fragment))
    }
}
