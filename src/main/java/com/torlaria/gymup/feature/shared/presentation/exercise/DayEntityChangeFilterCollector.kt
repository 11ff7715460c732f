/*
 * Does the per-collection filtering for DayEntityChangeFilter, checking each incoming action
 * against the fragment's day.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.program.domain.entity.Day
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only actions whose day is the fragment's day.
 */
class DayEntityChangeFilterCollector<T : Day> constructor(
    private val collector: FlowCollector<EntityAction<T>>,
    private val fragment: ExerciseInfoAeFragment
) : FlowCollector<EntityAction<T>> {

    override suspend fun emit(value: EntityAction<T>) {
        // The day is read on every emission, so a day set after collection starts still takes
        // effect.
        val day = fragment.day
        // With no day set, every action is dropped, and only ids are compared, not whole objects.
        if (day != null && value.entity.id == day.id) {
            collector.emit(value)
        }
    }
}
