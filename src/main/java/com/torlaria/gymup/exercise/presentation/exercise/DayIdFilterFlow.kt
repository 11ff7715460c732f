/*
 * Passes through only those ids from the wrapped flow that match the id of the fragment's current
 * day.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DayIdFilterFlow(
    private val flow: Flow<Long>,
    private val fragment: ExerciseInfoAeFragment
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        this.flow
            .collect { value ->
                if (this.fragment.day != null && value == this.fragment.day?.id) {
                    collector.emit(value)
                }
            }
    }
}
