package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Program
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Collect from the wrapped flow
// if an Entity Action occurs for the current Program
// re-emit it
class SupersetInfoAeFragmentListenEntityChangeFilter1(
    private val flow: Flow<EntityAction<Program>>,
    private val fragment: SupersetInfoAeFragment,
    ) : Flow<EntityAction<Program>> {

        /**
         * Each collect call gets its own filtering collector, so the fragment's current day is
         * read per emission rather than fixed when collection starts.
         */
        override suspend fun collect(collector: FlowCollector<EntityAction<Program>>) {
            flow.collect(SupersetInfoAeFragmentListenEntityChangeFilter1Collector(collector, fragment))
        }

    }
