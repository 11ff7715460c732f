/*
 * Lists the failure kinds that WearWorkoutResult.Error can carry in place of a workout.
 */
package com.torlaria.gymup.common.domain

enum class WearWorkoutError {
    ERROR_TRANSFER, ERROR_PARSE, ERROR_FORMAT, ERROR_NO_WORKOUT
}
