/*
 * Forwards a Program action downstream only when the program's id equals the programId of the
 * fragment's current day, and drops anything else.
 */
package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Program
import kotlinx.coroutines.flow.FlowCollector

class SupersetInfoAeFragmentListenEntityChangeFilter1Collector(
    private val collector: FlowCollector<EntityAction<Program>>,
    private val fragment: SupersetInfoAeFragment
    ) : FlowCollector<EntityAction<Program>> {

        override suspend fun emit(value: EntityAction<Program>) {
            // fragment.day is read again for each action, so while it is null nothing passes.
            fragment.day?.let { day ->
                // if the change corresponds to the one we are currently in
                // pass it on
                if (value.entity.id == day.programId) {
                    collector.emit(value)
                }
            }
        }

    }
