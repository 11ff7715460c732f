package com.torlaria.gymup.exercise.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Implementation of the flow.filter() used in SupersetInfoAeFragment.onCreate():
 * passes on only the ids equal to the exercise's owner id.
 */
internal class SupersetInfoAeFragmentOnCreateFilter2(val flow: Flow<Long>,
                                                     val fragment: SupersetInfoAeFragment) :
    Flow<Long> {

    /**
     * Each collect call wraps the downstream collector anew. Non-matching ids never reach it and
     * are dropped silently.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(SupersetInfoAeFragmentOnCreateFilter2Collector(collector, fragment))
    }
}
