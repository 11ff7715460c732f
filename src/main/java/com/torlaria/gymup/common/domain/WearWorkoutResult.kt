/*
 * Holds either a WearWorkout on success or a WearWorkoutError explaining why none is available.
 */
package com.torlaria.gymup.common.domain

sealed class WearWorkoutResult {
    class Success(val wearWorkout: WearWorkout): WearWorkoutResult()
    class Error(val wearWorkoutError: WearWorkoutError): WearWorkoutResult()
}
