/*
 * Wraps an upstream flow so that each collection passes through DayEntityChangeFilterCollector,
 * which keeps only actions on the fragment's current day.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Day
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * DayEntityChangeFilter
 * Filters the flow of EntityAction<Day>,
 * leaving actions on the fragment's day.
 */
class DayEntityChangeFilter constructor(
    private val flow: Flow<EntityAction<Day>>,
    private val fragment: ExerciseInfoAeFragment
): Flow<EntityAction<Day>> {
    override suspend fun collect(collector: FlowCollector<EntityAction<Day>>) {
        // Suspends until the upstream flow completes, and each call to collect gets its own new
        // wrapper.
        flow.collect(DayEntityChangeFilterCollector(collector, fragment))
    }
}
