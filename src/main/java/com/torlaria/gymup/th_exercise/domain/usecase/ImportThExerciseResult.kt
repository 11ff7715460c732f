/*
 * Outcomes of importing a shared exercise: the new id on success, the clashing local exercise on a
 * guid or name match, a generic failure, or no full access.
 */
package com.torlaria.gymup.th_exercise.domain.usecase

import com.torlaria.gymup.th_exercise.domain.ThExercise

sealed class ImportThExerciseResult {
    data class Success(val thExerciseId: Long) : ImportThExerciseResult()
    data class ExistGuidError(val existThExercise: ThExercise) : ImportThExerciseResult()
    data class ExistNameError(val existThExercise: ThExercise) : ImportThExerciseResult()
    data object Error : ImportThExerciseResult()
    data object NeedPro : ImportThExerciseResult()
}
