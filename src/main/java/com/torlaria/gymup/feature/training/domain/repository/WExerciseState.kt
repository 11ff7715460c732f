/*
 * Lists eight exercise states, from not attached to a workout through planned and in-process
 * stages to finished.
 */
package com.torlaria.gymup.feature.training.domain.repository

enum class WExerciseState {
    WEXERCISE_NOT_ATTACHED_TO_WORKOUT,
    WEXERCISE_PLANNED,
    WEXERCISE_PLANNED_AND_USED,
    WEXERCISE_PLANNED_WITH_SETS,
    WEXERCISE_IN_PROCESS,
    WEXERCISE_IN_PROCESS_OVERDUE,
    WEXERCISE_FINISHED,
    WEXERCISE_OTHER
}
