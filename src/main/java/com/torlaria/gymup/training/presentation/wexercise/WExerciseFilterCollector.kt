/*
 * Passes each emitted workout id to the wrapped collector only when it equals the workout id of
 * the model's current exercise, and drops every other id.
 */
package com.torlaria.gymup.training.presentation.wexercise

import com.torlaria.gymup.feature.training.presentation.wexercise.main.WExerciseViewModel
import kotlinx.coroutines.flow.FlowCollector

class WExerciseFilterCollector(
    private val collector: FlowCollector<Long>,
    private val model: WExerciseViewModel
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // The model's exercise is read again at each emit, so the filter follows whichever
        // exercise the model holds at that moment.
        if (model.wExercise.workoutId == value) {
            collector.emit(value)
        }
    }
}
