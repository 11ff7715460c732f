/*
 * Sealed result holding either a WearWorkout on success or a WearWorkoutError.
 */
package com.torlaria.app_wear.utils

import com.torlaria.gymup.common.domain.WearWorkout

sealed class WearWorkoutResult {
    class Success(val wearWorkout: WearWorkout) : WearWorkoutResult()
    class Error(val wearWorkoutError: WearWorkoutError) : WearWorkoutResult()
}
