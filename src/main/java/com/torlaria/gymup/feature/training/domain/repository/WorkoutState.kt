/*
 * Six workout states, covering planned, in-process, overdue, finished in past and other.
 */
package com.torlaria.gymup.feature.training.domain.repository

enum class WorkoutState {
    WORKOUT_PLANNED_NOT_USED,
    WORKOUT_PLANNED_AND_USED,
    WORKOUT_IN_PROCESS,
    WORKOUT_IN_PROCESS_OVERDUE,
    WORKOUT_FINISHED_IN_PAST,
    WORKOUT_OTHER
}
