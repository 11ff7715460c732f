/*
 * Immutable holder of workout-info section values, except exercisesSource, which is a var and can
 * be reassigned after construction.
 */
package com.torlaria.gymup.training.presentation.workout_info

import com.torlaria.gymup.training.domain.usecase.ExercisesSource

data class ContentSectionData(
    val workoutLabel: String?,
    var exercisesSource: ExercisesSource?,
    val copySet: Boolean,
    val copySetVisible: Boolean,
    val restTimeCalcMethod: String,
)
