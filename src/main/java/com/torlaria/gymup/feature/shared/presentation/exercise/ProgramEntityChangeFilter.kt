package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Program
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * ProgramEntityChangeFilter
 * Filters the flow of EntityAction<Program>,
 * leaving actions on the program of the fragment's day.
 */
class ProgramEntityChangeFilter constructor(
    private val flow: Flow<EntityAction<Program>>,
    private val fragment: ExerciseInfoAeFragment
): Flow<EntityAction<Program>> {
    override suspend fun collect(collector: FlowCollector<EntityAction<Program>>) {
        // Each collect call wraps the downstream collector in a new filter and collects the
        // upstream flow once more through it.
        flow.collect(ProgramEntityChangeFilterCollector(collector, fragment))
    }
}
