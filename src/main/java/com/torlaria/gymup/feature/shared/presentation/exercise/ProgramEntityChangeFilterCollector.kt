package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Program
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only actions whose program is the one the fragment's day belongs to.
 */
class ProgramEntityChangeFilterCollector<T : Program> constructor(
    private val collector: FlowCollector<EntityAction<T>>,
    private val fragment: ExerciseInfoAeFragment
) : FlowCollector<EntityAction<T>> {

    override suspend fun emit(value: EntityAction<T>) {
        // The day is read on every action, so a day set after collection starts applies; while it
        // is null, every action is dropped.
        val day = fragment.day
        if (day != null && value.entity.id == day.programId) {
            collector.emit(value)
        }
    }
}
