/*
 * Wraps an outcome: a WearWExercise on success, or an error with a nullable message.
 */
package com.torlaria.app_wear.common

import com.torlaria.app_wear.data.WearWExercise

sealed class WearWExerciseResult {
    class Success(val wearWExercise: WearWExercise) : WearWExerciseResult()
    class Error(val msg: String?) : WearWExerciseResult()
}
