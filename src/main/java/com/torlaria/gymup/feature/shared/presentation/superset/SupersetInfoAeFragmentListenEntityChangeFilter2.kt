/*
 * Passes on only Day actions whose day belongs to the same program as the fragment's current day.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Day
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SupersetInfoAeFragmentListenEntityChangeFilter2(
    private val flow: Flow<EntityAction<Day>>,
    private val fragment: SupersetInfoAeFragment,
) : Flow<EntityAction<Day>> {

    override suspend fun collect(collector: FlowCollector<EntityAction<Day>>) {
        // Each collect starts a fresh upstream collection through a new filtering collector.
        flow.collect(SupersetInfoAeFragmentListenEntityChangeFilter2Collector(collector, fragment))
    }
}
