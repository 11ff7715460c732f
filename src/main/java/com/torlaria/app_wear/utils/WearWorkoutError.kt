/*
 * Lists the failure kinds that WearWorkoutResult.Error carries for a wear workout.
 */
package com.torlaria.app_wear.utils

enum class WearWorkoutError {
    ERROR_TRANSFER,
    ERROR_PARSE,
    ERROR_FORMAT,
    ERROR_NO_WORKOUT
}
