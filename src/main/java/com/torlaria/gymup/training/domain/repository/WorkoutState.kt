package com.torlaria.gymup.training.domain.repository

/**
 * WORKOUT_OTHER is the fallback when no other state matches. Values are returned by
 * WorkoutRepo.getWorkoutState.
 */
enum class WorkoutState {
    /** тренировка запланирована, и не была использована */
    WORKOUT_PLANNED_NOT_USED,

    /** тренировка запланирована, но была использована */
    WORKOUT_PLANNED_AND_USED,

    /** тренировка начата, но ещё не завершена, пользователь продолжает тренировку */
    WORKOUT_IN_PROCESS,

    /** тренировка начата, но ещё не завершена, время тренировки вышло */
    WORKOUT_IN_PROCESS_OVERDUE,

    /** тренировка завершена, в прошлом */
    WORKOUT_FINISHED_IN_PAST,

    /** тренировка не соответствует ни одному из состояний */
    WORKOUT_OTHER
}
