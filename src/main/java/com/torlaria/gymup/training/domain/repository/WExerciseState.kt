package com.torlaria.gymup.training.domain.repository

/**
 * These are per-exercise counterparts of WorkoutState. WEXERCISE_OTHER is the fallback when no
 * other state matches. Values are returned by WorkoutRepo.getWExerciseState.
 */
enum class WExerciseState {
    /** упражнения нет в тренировке */
    WEXERCISE_NOT_ATTACHED_TO_WORKOUT,

    /** упражнение запланировано в тренировке по дню программы, и не было использовано */
    WEXERCISE_PLANNED,

    /** упражнение запланировано, и было использовано, но не завершено */
    WEXERCISE_PLANNED_AND_USED,

    /** упражнение запланировано в тренировке по дню программы, и в нём уже есть подходы */
    WEXERCISE_PLANNED_WITH_SETS,

    /** упражнение в процессе, время не просрочено */
    WEXERCISE_IN_PROCESS,

    /** упражнение в процессе, но время просрочено */
    WEXERCISE_IN_PROCESS_OVERDUE,

    /** упражнение завершено */
    WEXERCISE_FINISHED,

    /** упражнение не соответствует ни одному из состояний */
    WEXERCISE_OTHER
}
