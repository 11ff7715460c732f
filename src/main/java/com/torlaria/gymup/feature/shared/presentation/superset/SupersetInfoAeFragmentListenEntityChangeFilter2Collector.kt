package com.torlaria.gymup.feature.shared.presentation.superset

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Day
import kotlinx.coroutines.flow.FlowCollector

class SupersetInfoAeFragmentListenEntityChangeFilter2Collector(
    private val collector: FlowCollector<EntityAction<Day>>,
    private val fragment: SupersetInfoAeFragment,
) : FlowCollector<EntityAction<Day>> {

    override suspend fun emit(value: EntityAction<Day>) {
        // The day is reread on every emission; a null day drops the action.
        fragment.day?.let { day ->
            // if the change corresponds to the one we are currently in
            // pass it on
            if (value.entity.programId == day.programId) {
                // Any day sharing the current day's programId passes, including other days of the
                // same program.
                collector.emit(value)
            }
        }
    }
}
