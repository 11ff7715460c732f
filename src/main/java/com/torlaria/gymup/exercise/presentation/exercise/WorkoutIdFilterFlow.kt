/*
 * Forwards only the ids from the wrapped flow that equal the id of the fragment's current workout.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkoutIdFilterFlow(
    private val flow: Flow<Long>,
    private val fragment: ExerciseInfoAeFragment
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        this.flow
            .collect { value ->
                if (this.fragment.workout != null && value == this.fragment.workout?.id) {
                    collector.emit(value)
                }
            }
    }
}
