package com.torlaria.gymup.common.domain

/**
 * Reasons an existing workout yields no exercise to show.
 */
enum class WearWExerciseError {
    ERROR_EMPTY_WORKOUT, // тренировка существует, но в ней еще нет упражнений
    ERROR_ALL_FINISHED // тренировка существует, но все упражнения уже завершены
}
