/*
 * Lists the four states that an operation can be reported as being in.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

enum class OperationState {
    STATE_PROCESSING,
    STATE_NEED_SETTINGS,
    STATE_ERROR,
    STATE_DONE
}
