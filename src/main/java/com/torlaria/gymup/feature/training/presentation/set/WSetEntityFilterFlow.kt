/*
 * Wraps an upstream flow of set entity actions so that every collection passes each action through
 * WSetEntityFilterCollector, which keeps only those on the fragment's current set.
 */
package com.torlaria.gymup.feature.training.presentation.set

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.training.domain.entity.WSet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WSetEntityFilterFlow(
    private val upstream: Flow<EntityAction<WSet>>,
    private val fragment: SetFragment
) : Flow<EntityAction<WSet>> {
    override suspend fun collect(collector: FlowCollector<EntityAction<WSet>>) {
        // Each collect call starts a fresh upstream collection, with the caller's collector behind
        // the filter.
        upstream.collect(WSetEntityFilterCollector<EntityAction<WSet>>(collector, fragment))
    }
}
